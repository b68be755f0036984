package host;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's JS callback: keeps every answer, and whether the plug-in kept it alive.
 */
public class Answers implements UniJSCallback {
    public final List<Object> answers = new ArrayList<>();
    public boolean keptAlive = false;

    @Override
    public void invoke(Object data) {
        answers.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answers.add(data);
        // Tests read this flag to tell whether the plug-in answered with invokeAndKeepAlive or
        // with invoke.
        keptAlive = true;
    }

    /**
     * Runs the main looper, ten milliseconds at a time, until count answers have come, or the time is up.
     */
    public Answers await(int count, long millis) throws InterruptedException {
        // The deadline is wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + millis;
        // Sleeps and plays at least once even when count answers are already in, so posts to the
        // main looper get a chance to run.
        do {
            Thread.sleep(10);
            UniAppHost.play(10);
        } while (answers.size() < count && System.currentTimeMillis() < deadline);
        return this;
    }

    /**
     * Throws when nothing has been answered yet, so callers either await or expect an answer given
     * at once.
     */
    public JSONObject last() {
        return (JSONObject) answers.get(answers.size() - 1);
    }

    /**
     * Gives the data field of each JSON answer whose type matches, in arrival order, and skips
     * every other answer.
     */
    public List<Object> ofType(String type) {
        List<Object> data = new ArrayList<>();
        for (Object answer : answers) {
            if (answer instanceof JSONObject && type.equals(((JSONObject) answer).getString("type"))) {
                data.add(((JSONObject) answer).get("data"));
            }
        }
        return data;
    }
}
