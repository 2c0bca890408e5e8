/*
 * Checks CallCenter, which stores parameters under a page name and puts them onto the page when it
 * is created or receives a new intent, and which resolves page names to registered activity
 * classes. A nested activity records the value its onCreate() hook saw and what its callback
 * received. The tests set parameters by name, build the page from CallCenter's intent and read
 * those records back. CallCenter's registry and parameter store are static, so values set through
 * one name are read back through another that resolves to the same page.
 */
package com.belratix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Page parameters reach the page (field or setter, before its onCreate() hook, again when it is re-shown); page names resolve. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallCenterTest {

    /** A page with a field, a setter and a callback target. */
    public static class PetPageActivity extends S8ActivityBase {
        public int itemId;
        public String label;
        /**
         * -1 marks that the hook has not run. A value of 42 shows the parameter was in place
         * before onCreate() ran.
         */
        public int itemIdSeenByHook = -1;
        public int page = -1;

        public void setLabel(String label) {
            // The "set:" prefix proves the value arrived through the setter and not by writing the
            // field directly.
            this.label = "set:" + label;
        }

        @Override
        protected void onCreate() {
            itemIdSeenByHook = itemId;
        }

        public void goToPageForItemId(int id) {
            // The recorded page is the id divided by 10: 42 gives 4.
            page = id / 10;
        }
    }

    @Test
    public void parametersReachThePageWhenItStartsAndWhenItIsShownAgain() {
        CallCenter.registerActivityClass(PetPageActivity.class);
        CallCenter.set("PetPageActivity", "itemId", 42);
        CallCenter.set("PetPageActivity", "label", "cat");
        List<Object> callback = new ArrayList<Object>();
        callback.add("goToPageForItemId");
        // The callback is a method name followed by a (parameter type, argument) pair. The type
        // int.class lets the method taking a primitive int be found.
        callback.add(new Pair<Class<?>, Object>(int.class, 42));
        CallCenter.set("PetPageActivity", "onCreateCallback", callback);

        Intent intent = CallCenter.getActivityIntent(RuntimeEnvironment.getApplication(), "PetPageActivity");
        ActivityController<PetPageActivity> controller = Robolectric.buildActivity(PetPageActivity.class, intent).setup();
        PetPageActivity page = controller.get();
        // The itemId parameter is set before onCreate() runs, the label goes through its setter,
        // and the callback runs with 42: 42 / 10 = 4.
        assertEquals(42, page.itemIdSeenByHook);
        assertEquals("set:cat", page.label);
        assertEquals(4, page.page);
        assertEquals(42, CallCenter.get("PetPageActivity", "itemId"));

        CallCenter.set("PetPageViewController", "itemId", 7);
        // The legacy name "PetPageViewController" writes to the same entry that "PetPageActivity"
        // reads.
        assertEquals(7, CallCenter.get("PetPageActivity", "itemId"));
        // A new intent for the running page applies the changed parameter again, so the hook sees
        // 7. page stays 4 because the callback's argument is still 42.
        controller.newIntent(CallCenter.getActivityIntent(page, "PetPageActivity"));
        assertEquals(7, page.itemIdSeenByHook);
        assertEquals(4, page.page);
        assertEquals(page, S8ActivityBase.instance(PetPageActivity.class));
        // The page is released from S8ActivityBase's static registry so it does not remain there
        // for later tests.
        S8ActivityBase.releaseInstance(page);
    }

    @Test
    public void legacyNamesMapToActivitiesAndUnknownNamesAreIgnored() {
        CallCenter.registerActivityClass(PetPageActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // Names ending in ViewController or Controller resolve to the registered activity with the
        // same stem.
        assertEquals(PetPageActivity.class.getName(), CallCenter.getActivityIntent(app, "PetPageViewController").getComponent().getClassName());
        assertEquals(PetPageActivity.class.getName(), CallCenter.getActivityIntent(app, "PetPageController").getComponent().getClassName());

        // An unregistered name gives no intent, setting a parameter on it throws nothing, and
        // reading an unset parameter gives null.
        assertNull(CallCenter.getActivityIntent(app, "NoSuchViewController"));
        CallCenter.set("NoSuchActivity", "itemId", 1);
        assertNull(CallCenter.get("NoSuchActivity", "missing"));
        assertNull(CallCenter.get("PetPageActivity", "missing"));
    }
}
