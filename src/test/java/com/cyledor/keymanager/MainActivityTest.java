package com.cyledor.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<Button> buyButtons(MainActivity activity) {
        List<Button> buttons = new ArrayList<>();
        ViewGroup screen = (ViewGroup) activity.keyLL.getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof Button) buttons.add((Button) screen.getChildAt(i));
        }
        return buttons;
    }

    @Test
    public void startsWithTwelveBuyButtonsNoKeyAndBillingInitialized() throws Exception {
        MainActivity activity = launch();
        assertEquals(12, buyButtons(activity).size());
        assertEquals(View.GONE, activity.keyLL.getVisibility());
        Field ready = MainActivity.class.getDeclaredField("readyToPurchase");
        ready.setAccessible(true);
        assertTrue(ready.getBoolean(activity));
    }

    @Test
    public void eachBuyButtonWithoutPlayBillingSaysUnavailable() {
        MainActivity activity = launch();
        for (Button button : buyButtons(activity)) {
            button.performClick();
            assertEquals("In-app billing service is unavailable !", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(12, ShadowToast.shownToastCount());
        assertEquals(View.GONE, activity.keyLL.getVisibility());
    }
}
