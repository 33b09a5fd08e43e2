/*
 * Robolectric tests that drive the app's request handlers against a StubServer on 127.0.0.1.
 * TestServer.start runs it before each test on a free port, with the reference data file, and
 * points AppConfig and the upload host at it. The server is stopped after each test. Each handler
 * call gets a fresh Reply, and TestServer.await runs the main looper until onResult has fired. A
 * failure shows up as a null value with r.error set. Within a test the steps share server state:
 * registered numbers, tokens, SMS codes, balances, answered questions and open rooms.
 */
package com.lanvavik.weishi.common.serverapi;

import static org.junit.Assert.*;
import static com.lanvavik.weishi.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.TestServer.Reply;
import com.lanvavik.weishi.common.serverapi.entity.*;
import com.lanvavik.weishi.common.serverapi.handler.*;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.task.MediaUrls;
import com.lanvavik.weishi.common.task.TransferListener;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.student.view.LoginActivity;
import com.lanvavik.weishi.ui.activity.ConfigActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** The app's handlers against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private StubServer server;
    /**
     * The application context that every handler is built with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // A fresh server for each test, so accounts and balances from one test never reach
        // another.
        server = TestServer.start();
    }

    @After
    public void stop() throws Exception {
        // Releases the port and the server's threads even when the test failed.
        server.stop();
    }

    @Test
    public void registerLoginResetPasswordAndProfile() throws Exception {
        // TestServer.register uses the password "secret1". A new account is expected to start with
        // a balance of 1.0.
        UserInfoEntity user = TestServer.register("13800000001");
        assertEquals(1.0, user.money, 0.001);
        Reply r = new Reply();
        // A wrong password gives a null value and error code 10003, not an exception.
        new LoginHandler(app, r).login("13800000001", "wrong");
        assertNull(await(r));
        assertEquals(10003, r.error.code);

        // A new Reply is made inline for each call. done stays true once set, so reusing r would
        // make await return at once with the previous value.
        new SendSmsHandler(app, r = new Reply()).sendSms("13800000001", "ForgetPassword");
        assertEquals(true, await(r));
        // A made-up code of 1 must be refused. The next call uses server.smsCode, the code the
        // server recorded for this number when the SMS was requested.
        new ResetPwdHandler(app, r = new Reply()).resetPassword("13800000001", "newpass1", 1);
        assertEquals(false, await(r));
        new ResetPwdHandler(app, r = new Reply()).resetPassword("13800000001", "newpass1", Integer.valueOf(server.smsCode("13800000001")));
        assertEquals(true, await(r));
        new LoginHandler(app, r = new Reply()).login("13800000001", "newpass1");
        // This login's token is used from here on. A later login replaces the registration token,
        // as aRequestWithAReplacedTokenGetsTheServersError shows.
        String token = ((UserInfoEntity) await(r)).token;

        UserProfileEntity profile = new UserProfileEntity();
        profile.name = "Ann";
        profile.grade = "7";
        // The server fills in cityName from the data file using this id, so the profile read back
        // shows "Beijing City" even though no name was sent.
        profile.cityId = 1101;
        new EditUserProfileHandler(app, r = new Reply()).editProfile(profile, "Student", token);
        assertEquals(true, await(r));
        new GetUserProfileHandler(app, r = new Reply()).getUserProfile(user.userId, token);
        UserProfileEntity saved = await(r);
        assertEquals("Ann", saved.name);
        assertEquals("Beijing City", saved.cityName);
    }

    @Test
    public void loggingInOnTheLoginScreenSendsTheDeviceWithTheAppVersion() throws Exception {
        TestServer.register("13800000006");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(com.lanvavik.weishi.student.R.id.account_edit)).setText("13800000006");
        ((EditText) login.findViewById(com.lanvavik.weishi.student.R.id.pwd_edit)).setText("secret1");
        // The click starts the login on the screen's own path. idleUntil then polls the server
        // until it has stored a device for the number, and the version it stored must be "1.0".
        login.findViewById(com.lanvavik.weishi.student.R.id.login_btn).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.device("13800000006").isEmpty();
            }
        });
        assertEquals("1.0", server.device("13800000006").get("version"));
    }

    @Test
    public void questionsChargeTheBalanceAndAnswersAreEvaluatedOnce() throws Exception {
        // Balance trace for this account: 1.0 after registering, 0.5 after one question, 0.3 once
        // the question has been answered.
        String token = TestServer.register("13800000003").token;
        Reply r = new Reply();
        new SendQuestionHandler(app, r).sendQuestion("1", "p1.jpg", null, 0, null, "solve 2x=4", 7, token);
        QuestionDetailEntity q = await(r);
        new GetAccountBalanceHandler(app, r = new Reply()).getAccountBalance(token);
        assertEquals(0.5, ((BalanceEntity) await(r)).balance, 0.001);
        new GetMyQuestionListHandler(app, r = new Reply()).requestMyQuestionList(10, 0, token);
        assertEquals(q.questionId, ((QuestionDetailEntity[]) await(r))[0].questionId);

        // Marks the question as answered by user 9001 on the server side, which moves its status
        // to STATE_PAYED.
        server.answer(q.questionId, 9001);
        new GetQuestionDetailHandler(app, r = new Reply()).requestQuestionDetail(q.questionId);
        assertEquals(QuestionDetailEntity.STATE_PAYED, ((QuestionDetailEntity) await(r)).status);
        new GetAccountBalanceHandler(app, r = new Reply()).getAccountBalance(token);
        assertEquals(0.3, ((BalanceEntity) await(r)).balance, 0.001);

        for (int expected = 0; expected < 2; expected++) {
            new EvaluateTeacherHandler(app, r = new Reply()).evaluateTeacher(q.questionId, null, 5, 5, 5, 5, "good", null, token);
            // The first evaluation is expected to succeed and the second, for the same question,
            // to be refused.
            assertEquals(expected == 0, await(r));
            new CollectQuestionHandler(app, r = new Reply()).collectQuestion(q.questionId, token);
            assertEquals(true, await(r)); // already collected (50001) also counts as success
        }
        // An unknown question id must fail, even though a repeated collect of a known one counts
        // as success.
        new CollectQuestionHandler(app, r = new Reply()).collectQuestion("nope", token);
        assertEquals(false, await(r));
        new SendQuestionHandler(app, r = new Reply()).sendQuestion("1", "p2.jpg", null, 0, null, "again", 7, token);
        // Once the balance has reached 0.3, a second question is refused with error 20001 and a
        // null value.
        assertNull(await(r));
        assertEquals(20001, r.error.code);
    }

    @Test
    public void theConfigScreenSetsTheAddressTheHandlersUse() throws Exception {
        // An address other than the StubServer's. The city search below can only succeed if the
        // address saved from the screen is used.
        AppConfig.setServerAddress("127.0.0.1:9");
        ConfigActivity config = Robolectric.setupActivity(ConfigActivity.class);
        EditText edit = (EditText) config.findViewById(R.id.config_server);
        assertEquals("127.0.0.1:9", edit.getText().toString());
        edit.setText("127.0.0.1:" + server.port());
        // Saving the edited field must change the address that handlers read when they send a
        // request. The handler is created only after this click.
        config.findViewById(R.id.config_save).performClick();
        Reply r = new Reply();
        new CitySearchHandler(app, r).findCity("Guangdong", "Shenzhen", "Nanshan");
        assertEquals(440305, ((CitySearchEntity) await(r)).area.id);
    }

    @Test
    public void referenceDataComesFromTheDataFile() throws Exception {
        Reply r = new Reply();
        new CitySearchHandler(app, r).findCity("Guangdong", "Shenzhen", "Nanshan");
        assertEquals(440305, ((CitySearchEntity) await(r)).area.id);
        // The data file holds two children for parent 44.
        new GetChildCityListHandler(app, r = new Reply()).getCitiesByParent(44);
        assertEquals(2, ((CityEntity[]) await(r)).length);
        new GetSchoolListHandler(app, r = new Reply()).requestSchoolList(110108, "MiddleSchool");
        assertEquals(501, ((SchoolEntity[]) await(r))[0].id);
        // Asking with the same time as the stored resource's updateTime gives hasData false.
        // Asking with 0 returns the data, which carries that updateTime.
        new GetResourceHandler(app, r = new Reply()).requestResource("AndroidShareContent", 1700000500000L);
        assertFalse(((ResourceData.ResourceInnerData) await(r)).hasData);
        new GetResourceHandler(app, r = new Reply()).requestResource("AndroidShareContent", 0);
        assertEquals(1700000500000L, ((ResourceData.ResourceInnerData) await(r)).data.updateTime);
        String token = TestServer.register("13800000004").token;
        new GetTeacherListHandler(app, r = new Reply()).getTeacherList(10, 0, token, "High");
        OnlineTeacherEntity[] teachers = await(r);
        assertEquals(2, teachers.length);
        assertEquals(9004, teachers[0].userId); // grades 4 and 12, online, so first
        assertEquals(9002, teachers[1].userId);
    }

    @Test
    public void rewardsUploadsRoomsAndOrders() throws Exception {
        String token = TestServer.register("13800000005").token;
        Reply r = new Reply();
        for (int i = 0; i < 2; i++) {
            // Each round gets a new Reply, so after the loop r holds the second reply. The
            // repeated Signin is expected to fail with 20002.
            new GetScoreHandler(app, r = new Reply()).requestScoreShare(token, "Signin");
            await(r);
        }
        assertEquals(20002, r.error.code);

        new GetQiniuTokenHandler(app, r = new Reply()).requestQiniuToken("weishiaudio", token);
        // The upload token comes from the server for the weishiaudio bucket. The upload goes to
        // the upload host that TestServer.start pointed at the server.
        String upToken = ((QiniuTokenEntity) await(r)).weishiaudio;
        File file = File.createTempFile("upload", ".amr");
        Files.write(file.toPath(), "voice".getBytes());
        final String[] hash = new String[1];
        MediaUrls.uploadToQiniu(upToken, file, new TransferListener() {
            public void onStart() {}
            public void onSuccess(String h) { hash[0] = h; }
            public void onFailure() {}
        });
        // A single idle of the main looper must be enough to deliver the listener's result.
        // hash[0] is read right after.
        shadowOf(Looper.getMainLooper()).idle();
        final Reply d = new Reply();
        File copy = File.createTempFile("down", ".amr");
        // DownloadHandler reports through onDownloaded, and this forwards into the Reply d so that
        // await can wait on it like on any handler reply.
        new DownloadHandler(new ServerCallback<File>() {
            @Override
            public void onDownloaded(File f, ServerErrorEntity e) {
                d.onResult(f, e);
            }
        }, copy).downloadFile("http://127.0.0.1:" + server.port() + "/qiniu/file/" + hash[0], 0);
        assertEquals("voice", new String(Files.readAllBytes(((File) await(d)).toPath())));

        for (String sid : new String[] {"s1", "s2"}) { // a second create replaces the open room
            new CreateRoomHandler(app, r = new Reply()).createRoom(7, "q", sid);
            assertEquals("127.0.0.1", ((RoomEntity) await(r)).ip);
        }
        // After two creates with different session ids, room 7 is still open.
        assertTrue(server.isRoomOpen("7"));
        for (int i = 0; i < 2; i++) {
            new CloseRoomHandler(app, r = new Reply()).closeRoom(7, 1);
            // The first close succeeds and the second finds no open room and returns false.
            assertEquals(i == 0, await(r));
        }
        new GetPayOrderHandler(app, r = new Reply()).requestPayOrder(token);
        assertNotNull(((PayOrderEntity) await(r)).orderno);
    }

    @Test
    public void aRequestWithAReplacedTokenGetsTheServersError() throws Exception {
        String token = TestServer.register("13800000007").token;
        Reply r = new Reply();
        new LoginHandler(app, r).login("13800000007", "secret1"); // a new login replaces the token
        await(r);
        // The registration token was replaced by the login above, so using it gives a null value
        // and error 10011.
        new GetAccountBalanceHandler(app, r = new Reply()).getAccountBalance(token);
        assertNull(await(r));
        assertEquals(10011, r.error.code);
    }

    @Test
    public void anUploadWithAnUnknownTokenFailsOnce() throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), "img".getBytes());
        final int[] calls = new int[2]; // onSuccess, onFailure
        MediaUrls.uploadToQiniu("no-such-token", file, new TransferListener() {
            public void onStart() {}
            public void onSuccess(String h) { calls[0]++; }
            public void onFailure() { calls[1]++; }
        });
        // One idle runs what the upload posted. Exactly one failure and no success are expected,
        // so the listener is not called twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);
    }
}
