/*
 * Checks SocketSessionManage and DefaultSocketPool against one SocketSessionConfig bean taken from
 * a Spring context that also holds SpringUtil. TestSession records messages in a list instead of
 * sending them. Each test starts with a 60-second lifetime and can shorten it through waitPastLife
 * to make earlier sessions expire. The tests expect all pool instances to share one store: the
 * last test reads a session written through one DefaultSocketPool back through
 * SocketPoolFactory.getDefaultSocketPool().
 */
package com.quanevan.websocket;

import com.quanevan.websocket.model.SocketSession;
import com.quanevan.websocket.model.SocketSessionConfig;
import com.quanevan.websocket.model.SocketSessionManage;
import com.quanevan.websocket.pool.DefaultSocketPool;
import com.quanevan.websocket.pool.SocketPool;
import com.quanevan.websocket.pool.SocketPoolFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import quanevan.utilities.SpringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SocketSessionManageTest {
    private static SocketSessionConfig config;
    /**
     * JUnit creates a new test instance per test method by default, so each test gets a fresh
     * manager and pool object.
     */
    private final SocketSessionManage manage = SocketSessionManage.generate();
    private final SocketPool pool = new DefaultSocketPool();

    static class TestSession extends SocketSession {
        private final String key;
        final List<String> received = new ArrayList<>();

        TestSession(String key) {
            this.key = key;
        }

        @Override
        public void sendMessage(String sendMessage) {
            received.add(sendMessage);
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    @BeforeAll
    static void startContext() {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(SpringUtil.class);
        // No supplier is given, so the context builds the config with its no-argument constructor.
        context.registerBean(SocketSessionConfig.class);
        context.refresh();
        config = context.getBean(SocketSessionConfig.class);
    }

    @BeforeEach
    void longLife() {
        // Sixty seconds is long enough that no session opened during a test expires unless the
        // test calls waitPastLife.
        config.setEffectiveTime(60000L);
    }

    @AfterEach
    void emptyPool() {
        // With a negative lifetime every session is expired, so clear() empties the static pool.
        config.setEffectiveTime(-1L);
        pool.clear();
    }

    private TestSession open(String key) {
        TestSession session = new TestSession(key);
        manage.onOpen(session);
        return session;
    }

    /** Sessions made before this call are expired after it; those made just after are not. */
    private void waitPastLife() throws InterruptedException {
        // With a 200 ms life and a 400 ms sleep, sessions opened before the call are at least 400
        // ms old and expired. Sessions opened just after are only a few ms old, well under 200.
        config.setEffectiveTime(200L);
        Thread.sleep(400);
    }

    @Test
    void onOpenStoresByKeyAndSameKeyReplaces() {
        TestSession first = open("a");
        assertSame(first, pool.get("a"));
        TestSession second = open("a");
        assertSame(second, pool.get("a"));
        // Only one key is listed, so replacing a session does not leave a second entry.
        assertEquals(List.of("a"), pool.getKeys());
        // Emptying the pool and opening again must not start another timer thread.
        manage.onClose(second);
        open("a");
        // Counts threads carrying java.util.Timer's default "Timer-" name prefix across the whole
        // JVM.
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-")).toList();
        assertEquals(1, timers.size());
        assertTrue(timers.get(0).isDaemon());
    }

    @Test
    void onCloseTakesSessionOffline() {
        TestSession session = open("a");
        assertTrue(manage.online("a"));
        manage.onClose(session);
        assertNull(pool.get("a"));
        assertFalse(manage.online("a"));
        // A late close of a replaced session leaves the reconnected one in place.
        TestSession replaced = open("b");
        TestSession reconnected = open("b");
        // The replaced session is closed only after the reconnect, which is the late-close case.
        manage.onClose(replaced);
        assertSame(reconnected, pool.get("b"));
    }

    @Test
    void onlineFalseForUnknownAndExpired() throws InterruptedException {
        open("old");
        waitPastLife();
        open("fresh");
        assertFalse(manage.online("never"));
        assertFalse(manage.online("old"));
        assertTrue(manage.online("fresh"));
    }

    @Test
    void sendMessageReachesOnlyItsKeyAndPongs() throws InterruptedException {
        TestSession old = open("old");
        waitPastLife();
        TestSession a = open("a");
        TestSession b = open("b");
        Date before = a.getLastConnectTime();
        // Date has millisecond resolution, so the pause keeps the refreshed connect time strictly
        // after the captured one.
        Thread.sleep(5);
        manage.sendMessage("a", "hi");
        // Unknown and expired keys must be ignored without throwing and without reaching any
        // session.
        manage.sendMessage("never", "hi");
        manage.sendMessage("old", "hi");
        assertEquals(List.of("hi"), a.received);
        assertTrue(b.received.isEmpty());
        assertTrue(old.received.isEmpty());
        assertTrue(a.getLastConnectTime().after(before));
    }

    @Test
    void sendMessageToAllSkipsExpired() throws InterruptedException {
        TestSession old = open("old");
        waitPastLife();
        TestSession a = open("a");
        TestSession b = open("b");
        manage.sendMessageToAll("all");
        assertEquals(List.of("all"), a.received);
        assertEquals(List.of("all"), b.received);
        assertTrue(old.received.isEmpty());
    }

    @Test
    void poolKeepsAndListsUnexpiredOnly() throws InterruptedException {
        open("old");
        waitPastLife();
        TestSession fresh = open("fresh");
        // The expired session is still stored at this point, but neither listing includes it.
        assertEquals(List.of(fresh), pool.getSessions());
        assertEquals(List.of("fresh"), pool.getKeys());
        // The test expects clear() to drop the expired entry while the fresh one stays.
        pool.clear();
        assertNull(pool.get("old"));
        assertSame(fresh, pool.get("fresh"));
        TestSession replacement = new TestSession("fresh");
        pool.update(replacement);
        // Reading through the factory's default pool shows that the update made through this
        // test's own pool instance is visible there.
        assertSame(replacement, SocketPoolFactory.getDefaultSocketPool().get("fresh"));
    }
}
