/*
 * Keeps a process-wide order counter in SharedPreferences so that each numbered request gets the
 * next value, across app restarts too. initialize must run before nextOrder, because it loads the
 * stored value and creates the editor and the single-thread executor that save relies on. Each
 * nextOrder increments the counter in memory and queues an asynchronous write, so the returned
 * number does not wait for the disk.
 */
package play.war.backoffice.net.requests;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OrderId {

    private static OrderId instance;

    private static String ORDER_KEY = "orderId";

    private int orderId;

    private Context context;

    private ExecutorService service;

    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPrefs;

    ArrayList<Future<?>> saveTasks = new ArrayList<>();

    public static OrderId getInstance() {
        if (instance == null)
            instance = new OrderId();
        return instance;
    }

    /**
     * @return returns current order
     */
    public static int currentOrder() {
        return getInstance().getCurrentOrder();
    }

    /**
     * @return returns the next order number (wrapping to 0 after Integer.MAX_VALUE).
     * And saves current order
     */
    public static int nextOrder() {
        return getInstance().getNextOrder();
    }

    public static void initialize(Context context) {
        getInstance().context = context;
        getInstance().load();
    }

    private int getCurrentOrder() {
        return orderId;
    }

    /**
     * Wraps from Integer.MAX_VALUE to 0 rather than overflowing to a negative number.
     */
    private int getNextOrder() {
        if (orderId == Integer.MAX_VALUE)
            orderId = 0;
        else
            orderId++;
        save();
        return orderId;
    }

    private void load() {
        sharedPrefs = context.getSharedPreferences(
                ORDER_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            editor = sharedPrefs.edit();
            // A missing key yields 0, so the first nextOrder after a fresh install returns 1.
            orderId = sharedPrefs.getInt(ORDER_KEY, 0);
        } else {
            orderId = 0;
        }
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * Saves run one at a time on the executor, in order, so the last one writes the latest orderId.
     */
    private void save() {
        // remove finished tasks
        for (int i = saveTasks.size() - 1; i >= 0; i--) {
            Future<?> item = saveTasks.get(i);
            if (!item.isDone())
                continue;
            saveTasks.remove(i);
        }

        Future<?> task = service.submit(new Runnable() {
            @Override
            public void run() {
                // The task reads orderId when it runs, not when it was submitted.
                editor.putInt(ORDER_KEY, orderId);
                editor.apply();
            }
        });
        saveTasks.add(task);
    }

}
