/*
 * Tests the cooperation-request screen from start to end. It covers business types picked in a
 * popup, validation toasts in the order the code checks them, and photos from the camera after a
 * permission grant and from the album. It also removes one photo in the gallery, makes uploads
 * fail first with a missing file and then with a store that answers 403, and finally submits. The
 * nested Media provider serves image rows from an in-memory list, so camera output rows and album
 * rows resolve to real JPEGs written by photo. Bimp.tempSelectBitmap is static and shared by the
 * screens; the test reads it for order and to confirm it is emptied after submitting.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.dialog.UpLoadProgressBarDialog;
import com.brivibex.caiyuntong.model.OSSConfigure;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.Bimp;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YWHZActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    /** The system's media store as the screens use it: rows of image paths, newest first. */
    public static class Media extends ContentProvider {
        /**
         * The list index plus one is the row id, so ids run from 1 in insertion order and are
         * never reused because nothing is removed.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new row's id is the list size after the add, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection falls back to _ID and DATA, which is how photo queries a row.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            MatrixCursor c = new MatrixCursor(columns);
            // Counting ids down returns the newest row first. With three rows the order is 3, 2,
            // 1.
            for (int id = paths.size(); id >= 1; id--) {
                // A URI ending in "media" lists every row; one ending in an id such as .../media/2
                // returns only row 2. A URI with no path segment would throw here.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // The DATA column gets the stored path, and every other requested column
                        // gets the row id.
                        row[i] = columns[i].equals(MediaStore.Images.Media.DATA) ? paths.get(id - 1) : id;
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a JPEG photo, as the camera does, at the path of a media row (or a given path); returns the path. */
    public static String photo(Uri row, String path) throws Exception {
        // With a row, the path comes from its DATA column and the given path is ignored. Without
        // one, path must be non-null.
        if (row != null) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null)) {
                c.moveToFirst();
                path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        // The parent directory may not exist yet, for example under the app's photo folder, and
        // ImageIO cannot create it.
        new File(path).getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // The first pixel depends on the path's hash, so images written at different paths are not
        // built from identical pixels.
        img.setRGB(0, 0, path.hashCode());
        ImageIO.write(img, "jpg", new File(path));
        return path;
    }

    /** Runs {@code step} with the OSS endpoint at a store that refuses every upload (403), then puts it back. */
    public static void storeRefusing(Callable<?> step) throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the endpoint.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", ex -> {
            // The request body is read in full before the reply so the uploading client finishes
            // sending before it gets the 403.
            ex.getRequestBody().readAllBytes();
            // A length of -1 sends the 403 with no response body.
            ex.sendResponseHeaders(403, -1);
            ex.close();
        });
        store.start();
        // The old endpoint is kept and restored in finally, so later steps and tests use the usual
        // store even if step throws.
        String endpoint = OSSConfigure.endpoint;
        OSSConfigure.endpoint = "http://127.0.0.1:" + store.getAddress().getPort();
        try {
            step.call();
        } finally {
            OSSConfigure.endpoint = endpoint;
            store.stop(0);
        }
    }

    /** The popup of the given screen's last PicPopupWindow, with its button clicked. */
    public static void choosePic(int buttonId) {
        // This takes the latest popup shown anywhere in the application, so it must be called
        // right after the screen opens its picture popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(buttonId).performClick();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.login("zhangsan01", "abc123");
        // Camera and read-storage permission are granted here; the test denies the camera again
        // later to follow the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers Media under the "media" authority, which EXTERNAL_CONTENT_URI uses, so the
        // screens' media queries and inserts reach this list.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /** Opens the photo pop-up from the grid's trailing add cell and picks camera or album. */
    private static void addPhoto(YWHZActivity ywhz, int buttonId) {
        GridView grid = ywhz.findViewById(R.id.noScrollgridview);
        // 正在输入留言时点的（Robolectric 的 Activity 只记它设定的焦点）
        shadowOf(ywhz).setCurrentFocus(ywhz.findViewById(R.id.ywhz_et_msg));
        // The add cell sits after the selected photos, so its position equals the number already
        // chosen: 0 with none, 3 with three.
        grid.performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
        choosePic(buttonId);
    }

    /** Types from the pop-up, refusals in the code's order, photos from camera (after its grant) and album, one removed, uploads (failing locally and at the store, then the retry) and the request with their addresses. */
    @Test
    public void cooperationRequestWithPhotos() throws Exception {
        ActivityController<YWHZActivity> controller = Robolectric.buildActivity(YWHZActivity.class).setup();
        YWHZActivity ywhz = controller.get();
        View commit = ywhz.findViewById(R.id.ywhz_btn_commit);
        // On an empty form, the business type is the first check and the first refusal.
        commit.performClick();
        toast("请选择业务类型！");

        ywhz.findViewById(R.id.ywhz_rl_ywlx).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = pop.getContentView().findViewById(R.id.ywhz_pop_listview);
        TestSupport.waitUntil(() -> types.getAdapter() != null);
        // The short idle lets the popup list lay out its rows so getChildAt(0) and getChildAt(2)
        // exist.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(5, types.getAdapter().getCount());
        // Rows 0 and 2 are ticked, and the label lists their names in row order, joined by a
        // comma.
        types.getChildAt(0).findViewById(R.id.ywhz_type_rl_all).performClick();
        types.getChildAt(2).findViewById(R.id.ywhz_type_rl_all).performClick();
        pop.dismiss();
        assertEquals("代理记账,工商变更", text(ywhz, R.id.ywhz_tv_ywlx));

        EditText contact = ywhz.findViewById(R.id.ywhz_et_contact);
        assertEquals("13800000001", contact.getText().toString());
        // A single space must count as no contact, so trimming happens before the empty check.
        contact.setText(" ");
        click(commit);
        toast("请输入联系方式！");
        contact.setText("13800000001");
        click(commit);
        toast("请输入留言信息！");
        text(ywhz, R.id.ywhz_et_msg, "营业执照与章程见附图");

        // 拍照：相机权限先要授予，授予后才开相机；相机把照片写到登记的路径
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        addPhoto(ywhz, R.id.btn_photograph);
        // With the camera denied, the first started intent is the permission request, and nothing
        // follows it, so the camera is not opened before the grant.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(ywhz).getNextStartedActivity().getAction());
        assertNull(shadowOf(ywhz).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(ywhz).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Replaying the recorded request code and permissions with a grant makes the screen go on
        // to start the camera intent.
        ywhz.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(ywhz).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is a media row; photo looks up its DATA path and writes the JPEG there, as
        // a real camera would.
        String shot = photo(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
        assertTrue(shot.startsWith(Constant.CHECK_PHOTO_PATH + "/"));
        // The pause and resume around receiveResult follow the lifecycle of returning from the
        // camera.
        controller.pause();
        shadowOf(ywhz).receiveResult(camera, Activity.RESULT_OK, null);
        controller.resume();

        // 相册：本机已有两张
        String[] album = new String[2];
        // Inserting the two album images after the camera's row gives three rows, newest first:
        // album1, album0, then the shot.
        for (int i = 0; i < 2; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, album[i] = photo(null, RuntimeEnvironment.getApplication().getExternalCacheDir() + "/album" + i + ".jpg"));
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        // The second's idle gives the screen time to see the new media rows before the album is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        addPhoto(ywhz, R.id.btn_user_album);
        controller.pause();
        AlbumActivity albumScreen = TestSupport.next(ywhz, AlbumActivity.class);
        GridView albumGrid = albumScreen.findViewById(R.id.album_gridview);
        assertEquals(3, albumGrid.getAdapter().getCount());
        // Positions 0 and 1 are album1 then album0, since rows come newest first.
        albumGrid.performItemClick(null, 0, 0);
        albumGrid.performItemClick(null, 1, 1);
        assertEquals("完成(2/11)", text(albumScreen, R.id.album_tv_finish));
        albumScreen.findViewById(R.id.album_tv_finish).performClick();
        controller.resume();
        // Three photos plus the trailing add cell make four.
        assertEquals(4, ((GridView) ywhz.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

        // 预览并删掉第二张（相册里较新的那张）
        ((GridView) ywhz.findViewById(R.id.noScrollgridview)).performItemClick(null, 1, 1);
        controller.pause();
        GalleryActivity gallery = TestSupport.next(ywhz, GalleryActivity.class);
        // Preview opens at the second photo of three, album1, the newer album image.
        assertEquals("2/3", text(gallery, R.id.gallery_tv_title));
        gallery.findViewById(R.id.gallery_tv_del).performClick();
        assertTrue(gallery.isFinishing());
        controller.resume();
        // After album1 is removed, the order left is the shot, then album0.
        assertEquals(shot, Bimp.tempSelectBitmap.get(0).getPath());
        assertEquals(album[0], Bimp.tempSelectBitmap.get(1).getPath());

        // 第二张上传失败（文件已不在），补回后重试：两张都传，申请带两个地址
        byte[] second = Files.readAllBytes(new File(album[0]).toPath());
        new File(album[0]).delete();
        click(commit);
        toast("图片上传失败！请重试！");
        // The upload dialog is closed and commit is enabled again, so the user can retry.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpLoadProgressBarDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(commit.isEnabled());
        // 存储服务拒收：同样关掉上传框、放开提交
        storeRefusing(() -> {
            click(commit);
            toast(ywhz.getString(R.string.http_connection_error));
            return null;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(commit.isEnabled());
        // Putting the file back lets the third commit upload both photos, send the request and
        // finish.
        Files.write(new File(album[0]).toPath(), second);
        click(commit);
        TestSupport.waitUntil(ywhz::isFinishing);
        toast("提交成功！");
        assertTrue(Bimp.tempSelectBitmap.isEmpty());

        // The backend's recorded state holds the submitted request as the first cooperation entry.
        JsonObject request = TestSupport.state().getAsJsonArray("cooperation").get(0).getAsJsonObject();
        // Each chosen type is sent as its name and code joined by #, with entries separated by
        // commas.
        assertEquals("代理记账#001,工商变更#003", request.get("ywlxdm").getAsString());
        assertEquals("营业执照与章程见附图", request.get("lyxx").getAsString());
        // tplj holds one address per photo, comma-separated, in grid order: the shot first, then
        // album0.
        String[] urls = request.get("tplj").getAsString().split(",");
        assertEquals(2, urls.length);
        // Fetching each address must return the exact bytes of its photo file.
        assertArrayEquals(Files.readAllBytes(new File(shot).toPath()), read(urls[0]));
        assertArrayEquals(second, read(urls[1]));
        assertFalse(urls[0].equals(urls[1]));
    }

    /**
     * Reads the whole body at url; it is used to compare uploaded objects with the local files.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
