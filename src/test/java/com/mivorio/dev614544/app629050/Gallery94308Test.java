package com.mivorio.dev614544.app629050;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Gallery94308Test {

    static Gallery94308 launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Gallery94308.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Gallery94308.class, intent).setup().get();
    }

    @Test
    public void launcherShowsOneCellPerIndexFile() {
        Gallery94308 activity = launch();
        assertEquals("Photo Gallery", activity.getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
    }
}
