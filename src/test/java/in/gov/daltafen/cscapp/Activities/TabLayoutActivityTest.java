/*
 * Robolectric test of TabLayoutActivity for a user already registered on the test backend. It
 * builds the activity through its full lifecycle and waits until the OTP list has an adapter, then
 * checks the screen title and the two tab labels. It finds the OTP page and the message-code page
 * among the fragment manager's fragments. A fake drag half a page to the left checks how pages
 * animate in: the incoming page is half faded in, scaled and shifted back under the outgoing one.
 * Tab clicks then switch the pager both ways, and the controller is torn down.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.fragments.MessageCodeFragment;
import in.gov.daltafen.cscapp.fragments.OtpFragment;
import in.gov.daltafen.vlesurvey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void twoTabsOpenTheirPagesWhichFadeAndGrowAsTheyComeIn() throws Exception {
        // registerUser stores the user row with app stage 2 and the aes_key preference, so the
        // screen opens as it would after registration.
        TestBackend.registerUser(context, "123456789012");
        ActivityController<TabLayoutActivity> controller = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(context, TabLayoutActivity.class)).setup();
        TabLayoutActivity screen = controller.get();
        // waitFor idles the main looper, where network replies are handed over, up to 500 times
        // with 20 ms sleeps; assertTrue fails the test if the adapter is still null after about
        // ten seconds.
        assertTrue(AppRunner.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rv_message_otp)).getAdapter() != null));
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(context.getString(R.string.lbl_otp_title), ((TextView) screen.findViewById(R.id.tv_screen_title)).getText().toString());
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.btn_otp_otp), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.btn_otp_secure), tabs.getTabAt(1).getText().toString());
        View otpPage = null;
        View codePage = null;
        // Pages are matched by class, so the loop does not depend on the order the fragments are
        // listed in; if either fragment is missing, its view stays null and the checks below
        // throw.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof OtpFragment) {
                otpPage = page.getView();
            } else if (page instanceof MessageCodeFragment) {
                codePage = page.getView();
            }
        }

        // Half way from the first page to the second, the second is half faded in and grown to
        // 87.5%, held in place under the first.
        assertTrue(pager.getWidth() > 0);
        // A negative offset moves the content left, towards the second page; half the pager width
        // is the midpoint between the two pages.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // Float properties are compared within 0.01, and the translation within one pixel.
        assertEquals(0.5f, codePage.getAlpha(), 0.01f);
        assertEquals(0.875f, codePage.getScaleX(), 0.01f);
        assertEquals(-pager.getWidth() / 2f, codePage.getTranslationX(), 1f);
        // The outgoing page keeps full alpha and scale, so only the page coming in is transformed.
        assertEquals(1f, otpPage.getAlpha(), 0.01f);
        assertEquals(1f, otpPage.getScaleX(), 0.01f);
        // The drag is ended before the tab clicks so the pager is not still in a dragging state
        // when they change the item.
        pager.endFakeDrag();

        // Clicking the tab's own view goes through TabLayout's selection, which must be wired to
        // the ViewPager for the current item to follow.
        tabs.getTabAt(1).view.performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getTabAt(0).view.performClick();
        assertEquals(0, pager.getCurrentItem());
        // The controller runs pause, stop and destroy in lifecycle order, so the screen's teardown
        // code runs within the test.
        controller.pause().stop().destroy();
    }
}
