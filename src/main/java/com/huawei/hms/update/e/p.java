/*
 * Casts each message's obj to a Bundle before the switch. For what codes 101, 102 and 103, it
 * passes the Bundle and the stored o to a matching static method of o. Other codes are ignored.
 */
package com.huawei.hms.update.e;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class p extends Handler
{
  final o a;

  p(o owner)
  {
    super();
    a = owner;
  }

  @Override
  public void handleMessage(Message msg)
  {
    Bundle bundle = (Bundle)msg.obj;
    switch (msg.what)
    {
    case 101:
      o.access$5600(a, bundle);
      break;
    case 102:
      o.access$5800(a, bundle);
      break;
    case 103:
      o.access$6000(a, bundle);
      break;
    default:
      break;
    }
  }
}
