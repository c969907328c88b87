package com.bellador.whatsappstatus;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellador.whatsappstatus.activities.MainActivity;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.models.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.MediaScanner.class)
public class StatusTabsTest {

    private File mOld, mNew;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        mOld = Device.putFile(Device.statusesDir(), "old.jpg", "old".getBytes(), 1000000);
        mNew = Device.putFile(Device.statusesDir(), "new.png", "new".getBytes(), 2000000);
        Device.putFile(Device.statusesDir(), "clip.mp4", "clip".getBytes(), 3000000);
        Device.putFile(Device.statusesDir(), ".nomedia", new byte[0], 4000000);
    }

    @Test
    public void statusTabListsPicturesNewestFirstWithDownloadIcon() throws Exception {
        Device.grantStorage();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView recycler = activity.findViewById(R.id.recyclerStatusFragment);
        Device.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return recycler.getChildCount() == 2;
            }
        });
        assertEquals(2, recycler.getAdapter().getItemCount());
        List<String> paths = new ArrayList<>();
        for (Status status : WhatsAppStatus.getInstance().getStatusesList()) paths.add(status.getPath());
        assertEquals(java.util.Arrays.asList(mNew.getAbsolutePath(), mOld.getAbsolutePath()), paths);
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.imgIcSaveStatusItemStatus).getVisibility());
    }
}
