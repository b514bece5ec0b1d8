package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Baidu location's LocationClient (Baidu location SDK, not served here): a device
 * stand-in. Each start() reports a fix on the main thread, and then one every scan span while
 * started when the option sets a span of 1000 ms or more. The place comes from the system
 * property caiyuntong.location, read at each fix, in the form
 * "latitude,longitude,cityCode,city,district,street[,province]" (e.g. "36.65,117.12,288,济南市,历下区,泉城路,山东省");
 * when it is not set or not in that form the fix has the type TypeServerError.
 */
public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            synchronized (LocationClient.this) {
                if (started && option.getScanSpan() >= 1000) {
                    handler.postDelayed(this, option.getScanSpan());
                }
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized LocationClientOption getLocOption() {
        return option;
    }

    /** 已开始时不再重复定位 */
    public synchronized void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private synchronized BDLocation locate() {
        BDLocation location = new BDLocation();
        String setting = System.getProperty("caiyuntong.location");
        String[] place = setting == null ? null : setting.split(",", -1);
        if (place != null && (place.length == 6 || place.length == 7)) {
            try {
                location.latitude = Double.parseDouble(place[0].trim());
                location.longitude = Double.parseDouble(place[1].trim());
            } catch (NumberFormatException e) {
                return location;
            }
            location.locType = BDLocation.TypeNetWorkLocation;
            if (option.isNeedAddress()) {
                location.cityCode = place[2];
                location.city = place[3];
                location.district = place[4];
                location.street = place[5];
                location.province = place.length == 7 ? place[6] : null;
            }
        }
        return location;
    }
}
