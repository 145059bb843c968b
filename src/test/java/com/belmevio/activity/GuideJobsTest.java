package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.widget.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The guide tab's downloads, FAQ, surveys and owner evaluation, and the service guide menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    static final String SURVEY_PAGE = "http://203.0.113.10:8080/zx_ics/mobilePage/";

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.setNetwork(true);
    }

    // ---- steps shared by the tests of this issue ----

    /** The home of a guest coming from the intro pages (account null), or of a user logged in through loginActivity. */
    static indexActivity home(String account) {
        if (account != null) {
            return CommunitySteps.loginAs(account, "123456");
        }
        GuidanceActivity intro = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.vp1)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        return open(intro, R.id.toindexbt, indexActivity.class);
    }

    /** Taps a view of a screen and starts the screen it asked for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        click(from.getWindow().getDecorView(), id);
        return follow(from, next);
    }

    /** Taps a view of a screen that must start nothing, and checks its toast. */
    static void refused(Activity screen, int id, String toast) {
        click(screen.getWindow().getDecorView(), id);
        waitForToast(toast);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.mylist);
    }

    static void waitForRows(Activity screen, int count) {
        waitFor(count + " rows", () -> list(screen).getAdapter().getCount() == count);
    }

    /** One row, built as the list shows it. */
    static View row(Activity screen, int position) {
        ListView l = list(screen);
        return l.getAdapter().getView(position, null, l);
    }

    /** The text of one view of every row. */
    static List<String> column(Activity screen, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            out.add(text(row(screen, i), id));
        }
        return out;
    }

    static void tapRow(Activity screen, int position) {
        list(screen).performItemClick(row(screen, position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The lines of a CommonalityNewsPage-like screen (listView1). */
    static List<String> lines(Activity screen) {
        ListView l = screen.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add(String.valueOf(l.getAdapter().getItem(i)));
        }
        return out;
    }

    /** Drags the list's pull-to-refresh frame down (refresh) or up (more) as a finger does. */
    static void pull(Activity screen, boolean down) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the last pull's spinner closes after a second
        PullToRefreshView frame = screen.findViewById(R.id.main_pull_refresh_view);
        ListView l = list(screen);
        l.setSelection(down ? 0 : l.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        float y = 300;
        float to = down ? y + 400 : y - 400;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (y + to) / 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
        ShadowLooper.idleMainLooper();
    }

    static String date(String millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }

    private static ILookGuideActivity guideTab(String account) {
        return open(home(account), R.id.index_home_guide, ILookGuideActivity.class);
    }

    // ---- jobs ----

    @Test
    public void downloadsListSoftwareOrDocumentsAndOpenTheFile() {
        GuideDownActivity down = open(guideTab(null), R.id.index_menu_down, GuideDownActivity.class);
        assertEquals("下载管理", text(down.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(down, 2);
        assertEquals(Arrays.asList("社区服务客户端", "智能门禁助手"), column(down, R.id.guide_name));
        assertEquals("软件大小8.6MB", text(row(down, 0), R.id.guide_size));

        click(row(down, 1), R.id.guide_down);
        Intent file = shadowOf(down).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("http://www.api-host.example/upload/down/2.apk", file.getDataString());

        ((RadioButton) down.findViewById(R.id.down_document)).setChecked(true);
        waitFor("the documents", () -> column(down, R.id.guide_name).equals(Arrays.asList("入住登记表", "装修申请表")));
        click(row(down, 0), R.id.guide_down);
        assertEquals("http://www.api-host.example/upload/down/3.doc",
                shadowOf(down).getNextStartedActivity().getDataString());
        ((RadioButton) down.findViewById(R.id.down_software)).setChecked(true);
        waitFor("the software again", () -> column(down, R.id.guide_name).get(0).equals("社区服务客户端"));
    }

    @Test
    public void faqListsTheQuestionsWithTheirAnswersPageByPage() {
        GuideProblemActivity faq = open(guideTab(null), R.id.index_menu_problem, GuideProblemActivity.class);
        assertEquals("常见问题", text(faq.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(faq, 10);
        assertEquals("常见问题1：如何办理门禁卡？", text(row(faq, 0), R.id.consult_ask));
        assertEquals("请携带身份证到物业服务中心办理，工作时间9:00-17:00。", text(row(faq, 0), R.id.consult_answer).trim());

        pull(faq, false);
        waitForRows(faq, 12);
        assertEquals("常见问题12：如何办理访客登记？", text(row(faq, 11), R.id.consult_ask));
        pull(faq, false);
        waitForToast("没有更多数据了");
        assertEquals(12, list(faq).getAdapter().getCount());
        pull(faq, true);
        waitForRows(faq, 10);
    }

    @Test
    public void surveysOpenTheirQuestionnaireAndResultPages() {
        GuideSurveyActivity guest = open(guideTab(null), R.id.index_menu_survey, GuideSurveyActivity.class);
        assertEquals("在线调查", text(guest.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(guest, 2);
        assertEquals(Arrays.asList("社区文化活动需求调查", "停车管理意见征集"), column(guest, R.id.survey_text));
        click(row(guest, 0), R.id.survey_join);
        waitForToast("数据加载中……");
        DetailMoneyPage page = follow(guest, DetailMoneyPage.class);
        assertEquals("参与调查", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals(SURVEY_PAGE + "mobileSurveyQuestion.jsp?id=3&account= ", page.getIntent().getStringExtra("url"));

        GuideSurveyActivity member = open(guideTab("zhangsan"), R.id.index_menu_survey, GuideSurveyActivity.class);
        waitForRows(member, 2);
        click(row(member, 1), R.id.survey_join);
        assertEquals(SURVEY_PAGE + "mobileSurveyQuestion.jsp?id=4&account=zhangsan",
                follow(member, DetailMoneyPage.class).getIntent().getStringExtra("url"));
        click(row(member, 1), R.id.survey_result);
        page = follow(member, DetailMoneyPage.class);
        assertEquals("查看结果", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals(SURVEY_PAGE + "mobileSureyResult.jsp?id=4", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void ownerEvaluationNeedsACommunityAndListsItsEvaluations() {
        refused(guideTab("lisi"), R.id.index_menu_evaluate, "请先加入社区!");

        EvaluateActivity evaluate = open(guideTab("zhangsan"), R.id.index_menu_evaluate, EvaluateActivity.class);
        assertEquals("业主评价", text(evaluate.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(evaluate, 2);
        assertEquals(Arrays.asList("物业服务满意度评价", "保洁服务评价"), column(evaluate, R.id.survey_text));
        click(row(evaluate, 0), R.id.survey_join);
        DetailMoneyPage page = follow(evaluate, DetailMoneyPage.class);
        assertEquals("参与评价", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals(SURVEY_PAGE + "mobileSurveyQuestion.jsp?id=1&account=zhangsan",
                page.getIntent().getStringExtra("url"));
        click(row(evaluate, 1), R.id.survey_result);
        page = follow(evaluate, DetailMoneyPage.class);
        assertEquals("查看结果", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals(SURVEY_PAGE + "mobileSureyResult.jsp?id=2", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void serviceGuideMenuOpensItsScreensAndTheAboutPage() {
        indexActivity home = home("zhangsan");
        PersonalManagementActivity personal = open(home, R.id.title_login, PersonalManagementActivity.class);
        ServiceGuideActivity guide = open(personal, R.id.setting_click, ServiceGuideActivity.class);
        assertEquals("服务指南", text(guide.getWindow().getDecorView(), R.id.tv_above_title));
        open(guide, R.id.service_guide_down, GuideDownActivity.class);
        open(guide, R.id.service_guide_consult, GuideConsultActivity.class);
        open(guide, R.id.service_guide_problem, GuideProblemActivity.class);
        open(guide, R.id.service_guide_survey, GuideSurveyActivity.class);
        AboutUsActivity about = open(guide, R.id.service_guide_about, AboutUsActivity.class);
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals("智慧社区", lines(about).get(0));

        PersonalManagementActivity again = open(guide, R.id.aplace_click, PersonalManagementActivity.class);
        assertEquals("1001", again.getIntent().getStringExtra("userid"));
        assertEquals(true, guide.isFinishing());
    }
}
