package com.dralario.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralario.camerascanner.activity.CheckGuideActivity;
import com.dralario.camerascanner.activity.FeedBackActivity;
import com.dralario.camerascanner.activity.MainActivity;
import com.dralario.camerascanner.activity.SplashActivity;
import com.dralario.camerascanner.activity.WebViewActivity;
import com.dralario.camerascanner.browsemode.BrowseHelperActivity;
import com.dralario.camerascanner.browsemode.BrowseLightScannerActivity;
import com.dralario.camerascanner.browsemode.BrowseMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsBrowseGuideTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsSendFeedbackToTheServerAndOpenTheAgreement() throws Exception {
        File store = folder.newFolder("store");
        StubServer server = new StubServer(new File("stubs/data"), store);
        server.start(8765);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.layout_set).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.layout_protocol).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").endsWith(":8765/protocol.html"));

            // no app store here: rating says so instead of crashing
            shadowOf(main.getApplication()).checkActivities(true);
            main.findViewById(R.id.layout_good).performClick();
            assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());
            shadowOf(main.getApplication()).checkActivities(false);

            main.findViewById(R.id.layout_feedback).performClick();
            FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            feedback.findViewById(R.id.tv_yes).performClick();
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
            ((EditText) feedback.findViewById(R.id.edit_input)).setText("扫描很快");
            feedback.findViewById(R.id.tv_yes).performClick();
            ScanTest.waitFor("feedback to be sent", feedback::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            String stored = new String(Files.readAllBytes(new File(store, "store.json").toPath()), StandardCharsets.UTF_8);
            assertTrue(stored, stored.contains("扫描很快"));
        } finally {
            server.stop();
        }
    }

    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void browseModeScannerShowsHelpAndItsAgreementLeadsBackToStart() throws Exception {
        Set<Thread> before = timers();
        ActivityController<BrowseMainActivity> controller = Robolectric.buildActivity(BrowseMainActivity.class).setup();
        BrowseMainActivity browse = controller.get();
        ScanTest.waitFor("the statistics rotation to start", () -> !before.containsAll(timers()));
        browse.findViewById(R.id.layout_scanner).performClick();
        Intent scanner = shadowOf(browse).getNextStartedActivity();
        BrowseLightScannerActivity light = Robolectric.buildActivity(BrowseLightScannerActivity.class, scanner).setup().get();
        light.findViewById(R.id.tv_help).performClick();
        assertEquals(BrowseHelperActivity.class.getName(),
                shadowOf(light).getNextStartedActivity().getComponent().getClassName());

        light.findViewById(R.id.sf_display_demo_camera).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_yes).performClick();
        SharedPreferences sp = light.getSharedPreferences("my_config", 0);
        assertTrue(sp.getBoolean("agree_agreement", false));
        assertFalse(sp.getBoolean("is_browse_mode", true));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(light).getNextStartedActivity().getComponent().getClassName());

        // the rotation ends with the devices page
        Set<Thread> rotation = timers();
        rotation.removeAll(before);
        controller.destroy();
        ScanTest.waitFor("the rotation to end", () -> rotation.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void checkGuideShowsTheGuidePage() {
        CheckGuideActivity guide = Robolectric.buildActivity(CheckGuideActivity.class).setup().get();
        WebView web = guide.findViewById(R.id.web_view);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("入住前快速检查"));
    }
}
