/*
 * Walks the guide tab's download, FAQ, survey and owner-evaluation screens and the service guide
 * menu reached from the personal page. Each test checks screen titles, list contents and the
 * Intents that taps start. Screens are reached with open from a guide tab built for an account, or
 * with no account when null is passed. Lists are awaited with waitForRows or waitFor before rows
 * are read. Survey and evaluation entries open a DetailMoneyPage whose url extra is SURVEY_PAGE
 * plus a page name, the entry id and, when taking part, the account.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.column;
import static com.belmevio.activity.CommunitySteps.guideTab;
import static com.belmevio.activity.CommunitySteps.home;
import static com.belmevio.activity.CommunitySteps.lines;
import static com.belmevio.activity.CommunitySteps.list;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.refused;
import static com.belmevio.activity.CommunitySteps.row;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.belmevio.R;
import com.belmevio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The guide tab's downloads, FAQ, surveys and owner evaluation, and the service guide menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    /**
     * Base of every survey and evaluation page url checked below; the page name and query string
     * are appended to it.
     */
    static final String SURVEY_PAGE = "http://203.0.113.10:8080/zx_ics/mobilePage/";

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // The network is switched on for every test here, since each screen checked waits for rows
        // loaded from the server.
        TestSupport.setNetwork(true);
    }

    // ---- jobs ----

    @Test
    public void downloadsListSoftwareOrDocumentsAndOpenTheFile() {
        // guideTab(null) gives a tab with no account; the download list is shown without one.
        GuideDownActivity down = open(guideTab(null), R.id.index_menu_down, GuideDownActivity.class);
        assertEquals("下载管理", text(down.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(down, 2);
        assertEquals(Arrays.asList("社区服务客户端", "智能门禁助手"), column(down, R.id.guide_name));
        // The size cell joins its label with the size, as in 软件大小8.6MB for the first software row.
        assertEquals("软件大小8.6MB", text(row(down, 0), R.id.guide_size));

        click(row(down, 1), R.id.guide_down);
        // The download button starts an ACTION_VIEW Intent on the file's url; the test reads it
        // from the shadow instead of letting it run.
        Intent file = shadowOf(down).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("http://www.api-host.example/upload/down/2.apk", file.getDataString());

        ((RadioButton) down.findViewById(R.id.down_document)).setChecked(true);
        // Checking the document radio reloads the list, so waitFor polls until the two document
        // names have replaced the software names.
        waitFor("the documents", () -> column(down, R.id.guide_name).equals(Arrays.asList("入住登记表", "装修申请表")));
        click(row(down, 0), R.id.guide_down);
        assertEquals("http://www.api-host.example/upload/down/3.doc",
                shadowOf(down).getNextStartedActivity().getDataString());
        ((RadioButton) down.findViewById(R.id.down_software)).setChecked(true);
        // Switching back must bring the software list again, so the switch is checked in both
        // directions.
        waitFor("the software again", () -> column(down, R.id.guide_name).get(0).equals("社区服务客户端"));
    }

    @Test
    public void faqListsTheQuestionsWithTheirAnswersPageByPage() {
        GuideProblemActivity faq = open(guideTab(null), R.id.index_menu_problem, GuideProblemActivity.class);
        assertEquals("常见问题", text(faq.getWindow().getDecorView(), R.id.tv_above_title));
        // The first page holds ten questions.
        waitForRows(faq, 10);
        assertEquals("常见问题1：如何办理门禁卡？", text(row(faq, 0), R.id.consult_ask));
        // The answer is compared after trim, so blank space around the text does not count.
        assertEquals("请携带身份证到物业服务中心办理，工作时间9:00-17:00。", text(row(faq, 0), R.id.consult_answer).trim());

        pull(faq, false);
        // Pulling up, with false, appends the next page, which holds only two more, giving twelve
        // rows.
        waitForRows(faq, 12);
        assertEquals("常见问题12：如何办理访客登记？", text(row(faq, 11), R.id.consult_ask));
        pull(faq, false);
        waitForToast("没有更多数据了");
        // A further pull finds nothing, shows the no-more-data toast and leaves the count at
        // twelve.
        assertEquals(12, list(faq).getAdapter().getCount());
        pull(faq, true);
        // Pulling down, with true, reloads from the first page, so the list drops back to ten
        // rows.
        waitForRows(faq, 10);
    }

    @Test
    public void surveysOpenTheirQuestionnaireAndResultPages() {
        GuideSurveyActivity guest = open(guideTab(null), R.id.index_menu_survey, GuideSurveyActivity.class);
        assertEquals("在线调查", text(guest.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(guest, 2);
        assertEquals(Arrays.asList("社区文化活动需求调查", "停车管理意见征集"), column(guest, R.id.survey_text));
        click(row(guest, 0), R.id.survey_join);
        // Tapping join shows the loading toast before the page opens.
        waitForToast("数据加载中……");
        DetailMoneyPage page = follow(guest, DetailMoneyPage.class);
        assertEquals("参与调查", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        // For a guest the account parameter is a single space rather than empty, so the url ends
        // with account= and a space.
        assertEquals(SURVEY_PAGE + "mobileSurveyQuestion.jsp?id=3&account= ", page.getIntent().getStringExtra("url"));

        GuideSurveyActivity member = open(guideTab("zhangsan"), R.id.index_menu_survey, GuideSurveyActivity.class);
        waitForRows(member, 2);
        click(row(member, 1), R.id.survey_join);
        // With an account, the second survey, id 4, carries that account name in its url.
        assertEquals(SURVEY_PAGE + "mobileSurveyQuestion.jsp?id=4&account=zhangsan",
                follow(member, DetailMoneyPage.class).getIntent().getStringExtra("url"));
        click(row(member, 1), R.id.survey_result);
        page = follow(member, DetailMoneyPage.class);
        assertEquals("查看结果", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        // The result page url carries only the id, with no account parameter.
        assertEquals(SURVEY_PAGE + "mobileSureyResult.jsp?id=4", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void ownerEvaluationNeedsACommunityAndListsItsEvaluations() {
        // An account without a community is refused with the join-community toast.
        refused(guideTab("lisi"), R.id.index_menu_evaluate, "请先加入社区!");

        EvaluateActivity evaluate = open(guideTab("zhangsan"), R.id.index_menu_evaluate, EvaluateActivity.class);
        assertEquals("业主评价", text(evaluate.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(evaluate, 2);
        assertEquals(Arrays.asList("物业服务满意度评价", "保洁服务评价"), column(evaluate, R.id.survey_text));
        click(row(evaluate, 0), R.id.survey_join);
        DetailMoneyPage page = follow(evaluate, DetailMoneyPage.class);
        assertEquals("参与评价", text(page.getWindow().getDecorView(), R.id.tv_above_title));
        // Evaluation rows open the same question and result pages as surveys, here for evaluation
        // ids 1 and 2, under the title 参与评价.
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
        // The service guide is reached from the home screen's login title through the personal
        // management page.
        PersonalManagementActivity personal = open(home, R.id.title_login, PersonalManagementActivity.class);
        ServiceGuideActivity guide = open(personal, R.id.setting_click, ServiceGuideActivity.class);
        assertEquals("服务指南", text(guide.getWindow().getDecorView(), R.id.tv_above_title));
        // Each menu item is checked only for the screen it opens; the about page also has its
        // title and first line checked.
        open(guide, R.id.service_guide_down, GuideDownActivity.class);
        open(guide, R.id.service_guide_consult, GuideConsultActivity.class);
        open(guide, R.id.service_guide_problem, GuideProblemActivity.class);
        open(guide, R.id.service_guide_survey, GuideSurveyActivity.class);
        AboutUsActivity about = open(guide, R.id.service_guide_about, AboutUsActivity.class);
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals("智慧社区", lines(about).get(0));

        PersonalManagementActivity again = open(guide, R.id.aplace_click, PersonalManagementActivity.class);
        // The back-to-personal item opens the personal page with the user id as an extra and
        // finishes the guide screen.
        assertEquals("1001", again.getIntent().getStringExtra("userid"));
        assertEquals(true, guide.isFinishing());
    }
}
