/*
 * Drives AliYunClient end to end against a local OssServer and checks what reaches Lua. Before
 * each test a server starts on a temp folder, and the oss.endpoint property points at it. The app
 * activity is set up so its onCreate runs AliYunClient.init, and updateOSS sets credentials for
 * both flag values. Replies are read from Cocos2dxLuaJavaBridge.CALLS as entries like lua 11 <- 1
 * and lua 11 released. lua polls for them because uploads and downloads answer asynchronously.
 */
package com.ellarel.aliyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import console.OssServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliYunClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OssServer server;
    private String dir;

    @Before
    public void startAppOnStandIn() throws Exception {
        server = OssServer.start(tmp.newFolder("oss"));
        System.setProperty("oss.endpoint", server.endpoint());
        Robolectric.buildActivity(AppActivity.class).setup();
        dir = tmp.newFolder("app").getPath();
        AliYunClient.updateOSS("id1", "secret1", "token1", true);
        AliYunClient.updateOSS("id1", "secret1", "token1", false);
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the property keeps one test's endpoint from leaking into the next.
        System.clearProperty("oss.endpoint");
    }

    /** Waits (bounded) until Lua has got this call. */
    static void lua(String call) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, before the assertion prints the whole list.
        for (int i = 0; i < 100 && !Cocos2dxLuaJavaBridge.CALLS.contains(call); i++) {
            Thread.sleep(50);
        }
        assertTrue(call + " not in " + Cocos2dxLuaJavaBridge.CALLS, Cocos2dxLuaJavaBridge.CALLS.contains(call));
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        // b is 100000 bytes with one non-zero byte, so its download needs at least 13 reads of the
        // 8192-byte copy buffer, and a lost chunk would show.
        byte[] a = "hello".getBytes(), b = new byte[100000];
        b[7] = 42;
        Files.write(new File(dir, "a.txt").toPath(), a);
        Files.write(new File(dir, "b.png").toPath(), b);
        AliYunClient.upload("voice/a.txt", dir + "/a.txt", 11);
        lua("lua 11 <- 1");
        lua("lua 11 released");
        AliYunClient.uploadFileEx("7", "voice/b.png", dir + "/b.png", 12);
        lua("lua 12 <- 1;7;" + dir + "/b.png");
        // The o folder does not exist yet, so these downloads also check that the parent folders
        // get created.
        AliYunClient.download("voice/a.txt", dir + "/o/a2.txt", 13);
        AliYunClient.downloadFileEx("8", "voice/b.png", dir + "/o/b2.png", 14);
        lua("lua 13 <- 1");
        lua("lua 14 <- 1;8;" + dir + "/o/b2.png");
        lua("lua 14 released");
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "o/a2.txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "o/b2.png").toPath()));
    }

    @Test
    public void missingObjectGivesZero() throws Exception {
        // No object has this key, so both downloads answer 0, and the Ex one still carries its id
        // and path.
        AliYunClient.download("voice/none.png", dir + "/n.png", 15);
        AliYunClient.downloadFileEx("9", "voice/none.png", dir + "/n.png", 16);
        lua("lua 15 <- 0");
        lua("lua 16 <- 0;9;" + dir + "/n.png");
    }

    @Test
    public void refusedCheckGivesZero() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This second server answers every request with 403 and no body, and createOSS points a
        // client at it with an expired token.
        refusing.createContext("/", exchange -> exchange.sendResponseHeaders(403, -1));
        refusing.start();
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + refusing.getAddress().getPort());
        AliYunClient.createOSS("id1", "secret1", "expired", false);
        AliYunClient.download("voice/a.txt", dir + "/u.txt", 18);
        AliYunClient.downloadFileEx("6", "voice/a.txt", dir + "/u.txt", 19);
        lua("lua 18 <- 0");
        lua("lua 19 <- 0;6;" + dir + "/u.txt");
        refusing.stop(0);
    }

    @Test
    public void updateOssRenewsTheCredentialsOfTheSameClient() throws Exception {
        Object client = AliYunClient.downOss;
        AliYunClient.updateOSS("id2", "secret2", "token2", false);
        // The same client object must survive updateOSS, so only its credentials change.
        assertSame(client, AliYunClient.downOss);
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // System.out is swapped for a buffer that catches the server's request log, and the
        // finally block restores it even if the wait fails.
        System.setOut(new PrintStream(seen, true));
        try {
            AliYunClient.download("voice/none.png", dir + "/n.png", 17);
            lua("lua 17 <- 0");
        } finally {
            System.setOut(out);
        }
        // The logged HEAD names id2, so the request after updateOSS used the renewed key id.
        assertTrue(seen.toString(), seen.toString().contains("oss HEAD /milaigamebucket/voice/none.png by id2\n"));
    }
}
