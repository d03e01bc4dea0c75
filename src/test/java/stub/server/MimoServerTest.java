/*
 * Runs one stub server for the whole class, on a port chosen by MimoServer.start(0), and drives it
 * over HTTP the way the app's two API generations call it. The older routes take
 * consumer_key/consumer_secret and answer with Success/Data, while the newer api/<NAME> routes
 * take consumerKey/consumerSecret and answer with code/data. Each test signs in its own openId, so
 * tests share the server but not a user. The promotion test is the exception: it depends on a code
 * activating once across users. The last test uploads through the OSS SDK against the server's oss
 * path, with credentials taken from the server's token route.
 */
package stub.server;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stub server through HTTP as the app's two API generations send it, and an upload through the OSS SDK. */
@RunWith(RobolectricTestRunner.class)
public class MimoServerTest {
    /**
     * Consumer keys in the newer camelCase form, sent ahead of every api call; the older routes
     * use the snake_case pair built in the first test.
     */
    private static final String KEYS = "consumerKey=YOUR_CONSUMER_KEY&consumerSecret=YOUR_CONSUMER_SECRET";
    /**
     * Shared by every test: it is started before the first test and stopped after the last.
     */
    private static MimoServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = MimoServer.start(0);
        // Publishes the base URL under the mimo.server property, so code that reads it reaches
        // this instance; base() is joined directly to paths such as "api/...", so it has to end
        // with a slash.
        System.setProperty("mimo.server", server.base());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Sends the form as a POST body, because setDoOutput turns the request into a POST, and parses
     * the reply as JSON whatever the status.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream for statuses of 400 and above, so those
        // bodies are read from the error stream; this lets tests read the 401 and 409 codes.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole stream a single token; an empty body would make next()
        // throw NoSuchElementException.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    private static JSONObject api(String name, String form) throws Exception {
        return post("api/" + name, KEYS + "&" + form);
    }

    /**
     * URL-encodes JSON text so its quotes, braces, '&' and '=' survive inside a form field.
     */
    private static String enc(Object json) throws Exception {
        return URLEncoder.encode(json.toString(), "UTF-8");
    }

    private static String login(String openId) throws Exception {
        // Signs the openId in through the newer route and returns the userId that later calls pass
        // back.
        return api("LOGIN_URL", "openId=" + openId).getJSONObject("data").getString("userId");
    }

    @Test
    public void loginGivesTokenTheNextCallAccepts() throws Exception {
        String old = "consumer_key=YOUR_CONSUMER_KEY&consumer_secret=YOUR_CONSUMER_SECRET";
        // The older login answers with Data holding user_id and oauth_token, and both are needed
        // for the next call.
        JSONObject data = post("XiaoMiUserInfo/Login", old + "&openId=o-login&accessToken=a&type=7").getJSONObject("Data");
        String user = "&user_id=" + data.getString("user_id");
        assertTrue(post("XiaoMiUserCenter/AcquireDeliveryAddress", old + user + "&oauth_token=" + data.getString("oauth_token")).getBoolean("Success"));
        // The same user with a token that was not issued is refused, so the route checks the token
        // and not just the user id.
        assertFalse(post("XiaoMiUserCenter/AcquireDeliveryAddress", old + user + "&oauth_token=wrong").getBoolean("Success"));
        assertEquals(200, api("ADDRESS_LIST_URL", "userId=" + data.getString("user_id")).getInt("code"));
        // The user id from the older login is accepted by the newer route, while an id this test
        // did not sign in gets 401.
        assertEquals(401, api("ADDRESS_LIST_URL", "userId=999999").getInt("code"));
    }

    @Test
    public void promotionActivatesOnce() throws Exception {
        assertEquals(200, api("GETPRPMOTION_URL", "userId=" + login("o-promo1") + "&promontionCode=FREESHIP").getInt("code"));
        // A second user redeeming the same code gets 409, so the code activates once in total, not
        // once per user.
        assertEquals(409, api("GETPRPMOTION_URL", "userId=" + login("o-promo2") + "&promontionCode=FREESHIP").getInt("code"));
    }

    @Test
    public void orderListReflectsCancel() throws Exception {
        String user = "userId=" + login("o-order");
        // The addressId returned here is the address that both the quote and the order refer to.
        String address = api("ADDRESS_ADD_URL", user + "&province=P&city=C&area=A&address=Road 1&linkName=Li&linkPhone=13900000000&isDefault=1")
                .getJSONObject("data").getString("addressId");
        String infos = "&orderInfos=" + enc("[{\"prodType\":\"3\",\"prodId\":\"5000\",\"resId\":\"R1\",\"count\":\"2\"}]");
        // Quotes the order without creating it; 88.0 follows from the server's prices for two
        // units of prodId 5000, compared within 0.001.
        assertEquals(88.0, api("INITORDER_URL", user + infos + "&address=" + address).getJSONObject("data").getDouble("payMoney"), 0.001);
        String orderId = api("SUBMITORDER_URL", user + infos + "&address=" + address + "&payType=1").getJSONObject("data").getString("ordId");
        // The submitted order is unpaid, so it appears first in the noPay list.
        assertEquals(orderId, api("ORDERLIST_URL", user + "&type=noPay").getJSONObject("data").getJSONArray("orderList").getJSONObject(0).getString("ordId"));
        assertEquals(200, api("ORDERCANCEL_URL", "orderId=" + orderId).getInt("code"));
        assertEquals(0, api("ORDERLIST_URL", user + "&type=noPay").getJSONObject("data").getJSONArray("orderList").length());
        // After the cancel, the order leaves the noPay list, but its detail is still found, with
        // orderState 99.
        assertEquals(99, api("ORDERDETAIL_URL", "orderId=" + orderId).getJSONObject("data").getInt("orderState"));
    }

    @Test
    public void workIsCreatedUpdatedAndReadBack() throws Exception {
        String user = "userId=" + login("o-work");
        JSONObject work = new JSONObject().put("prodId", "2000").put("prodType", "2").put("name", "trip");
        String workId = api("CREATEWORK_URL", user + "&orderInfo=" + enc("{\"works\":[" + work + "]}"))
                .getJSONObject("data").getJSONArray("works").getJSONObject(0).getString("workId");
        JSONObject update = new JSONObject().put("workId", workId).put("xmlText", "<book/>");
        // The update sends only workId and xmlText, yet the read-back keeps the name given at
        // creation; the update merges fields rather than replacing the work.
        JSONObject read = api("UPDATEWORKS_URL", user + "&works=" + enc("{\"works\":[" + update + "]}"))
                .getJSONObject("data").getJSONArray("works").getJSONObject(0);
        assertEquals("trip", read.getString("name"));
        assertEquals("<book/>", read.getString("xmlText"));
        // One update after creation leaves the work at version 2.
        assertEquals(2, read.getInt("version"));
    }

    @Test
    public void ossUploadLandsAndCheckReportsIt() throws Exception {
        String userId = login("o-oss");
        // The md5 "abc" and workId "7" match the object key uploaded below,
        // photo/<userId>/7/abc_print.jpg; that match is what flips isUpload.
        String check = "userId=" + userId + "&md5s=" + enc("{\"values\":[{\"md5\":\"abc\",\"workId\":\"7\"}]}");
        assertFalse(api("CHECKISUPLOAD_URL", check).getJSONArray("data").getJSONObject(0).getBoolean("isUpload"));
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader("mimoxm.oss");
        // The endpoint is the server's oss path, and the credentials provider fetches its token
        // from the GETOSSTOKEN_URL route.
        OSSClient oss = new OSSClient(RuntimeEnvironment.getApplication(), server.base() + "oss",
                new OSSAuthCredentialsProvider(server.base() + "api/GETOSSTOKEN_URL"), conf);
        // putObject is the OSS SDK's synchronous call, so the upload has finished before the
        // second check runs.
        oss.putObject(new PutObjectRequest("mimoxm", "photo/" + userId + "/7/abc_print.jpg", new byte[]{1, 2, 3}));
        assertTrue(api("CHECKISUPLOAD_URL", check).getJSONArray("data").getJSONObject(0).getBoolean("isUpload"));
    }
}
