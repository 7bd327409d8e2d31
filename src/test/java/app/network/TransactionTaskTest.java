package app.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The task every request and transaction runs in: which callbacks run, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTaskTest {

    private List<String> run(boolean fails) throws Exception {
        List<String> steps = new ArrayList<>();
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                steps.add("closeProgress");
            }

            @Override
            public void execute() throws Exception {
                steps.add("execute");
                if (fails) {
                    throw new Exception("no reply");
                }
            }

            @Override
            public void onError() {
                steps.add("onError");
            }

            @Override
            public void onTaskStart() {
                steps.add("onTaskStart");
            }

            @Override
            public void onSuccess() {
                steps.add("onSuccess");
            }
        });
        task.execute();
        task.get();
        ShadowLooper.idleMainLooper();
        return steps;
    }

    @Test
    public void workRunsBetweenStartAndSuccess() throws Exception {
        assertEquals(List.of("onTaskStart", "execute", "closeProgress", "onSuccess"), run(false));
    }

    @Test
    public void aFailedStepClosesTheProgressAndReportsTheError() throws Exception {
        assertEquals(List.of("onTaskStart", "execute", "closeProgress", "onError"), run(true));
    }
}
