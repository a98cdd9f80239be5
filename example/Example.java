/*
 * Starts a Spring context holding SpringUtil and a SocketSessionConfig whose effective time comes
 * from the first argument. It then opens one PrintingSession per remaining argument through
 * SocketSessionManage, prints each key's online status, sends one keyed and one broadcast message,
 * and closes the first session. The context is refreshed before any manager call.
 */
import com.quanevan.websocket.model.SocketSession;
import com.quanevan.websocket.model.SocketSessionConfig;
import com.quanevan.websocket.model.SocketSessionManage;
import org.springframework.context.support.GenericApplicationContext;
import quanevan.utilities.SpringUtil;

/**
 * Does the caller's part: args are effectiveTime in milliseconds, then one key per session.
 */
public class Example {
    /**
     * Session that writes each message to standard output as "key <- message".
     */
    static class PrintingSession extends SocketSession {
        private final String key;

        PrintingSession(String key) {
            this.key = key;
        }

        @Override
        public void sendMessage(String sendMessage) {
            System.out.println(key + " <- " + sendMessage);
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    public static void main(String[] args) {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(SpringUtil.class);
        context.registerBean(SocketSessionConfig.class, () -> {
            SocketSessionConfig config = new SocketSessionConfig();
            // Long.valueOf throws NumberFormatException on a non-numeric first argument, and fewer
            // than two arguments fails at args[1].
            config.setEffectiveTime(Long.valueOf(args[0]));
            return config;
        });
        // Refresh creates SpringUtil and hands it this context, so SpringUtil.getBean works from
        // here on.
        context.refresh();

        SocketSessionManage manage = SocketSessionManage.generate();
        // Kept in a variable so the same object can be passed to onClose at the end.
        SocketSession first = new PrintingSession(args[1]);
        manage.onOpen(first);
        for (int i = 2; i < args.length; i++) {
            manage.onOpen(new PrintingSession(args[i]));
        }
        for (int i = 1; i < args.length; i++) {
            System.out.println(args[i] + " online: " + manage.online(args[i]));
        }
        // A key never passed to onOpen, printed as a contrast to the real keys.
        System.out.println("never-opened online: " + manage.online("never-opened"));
        manage.sendMessage(args[1], "hello " + args[1]);
        manage.sendMessageToAll("hello all");
        manage.onClose(first);
        System.out.println(args[1] + " online after close: " + manage.online(args[1]));
    }
}
