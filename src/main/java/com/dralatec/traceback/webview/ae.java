/*
 * Runs named functions of one JavaScript module through an executor, evaluating the module script
 * itself before the first call. callFunction queues a Call on the executor taken from m.ˊ().ॱ().
 * While ˋ is false, Call evaluates the script held in ˏ with a ModuleLoaded callback. ModuleLoaded
 * reads ˊ and ॱ from the script's JSON result, sets ˋ, then queues the real call. Once ˋ is set,
 * later Calls go straight to the function, with the caller's callback receiving the result.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ae implements JsContext {
    /**
     * The script kept here is evaluated again on each Call until a result parses, after which it
     * is not run again.
     */
    public ae(String script) {
        this.ˏ = script;
    }

    String ˏ;
    String ˊ;
    String ॱ;

    /**
     * Set only by markLoaded after a JSON result is read; Call checks it to choose between loading
     * and calling.
     */
    boolean ˋ;

    static boolean markLoaded(ae context) {
        context.ˋ = true;
        return true;
    }

    @Override
    public final void callFunction(JsCallback callback, final String functionName, final Object... args) {
        // When no executor is returned, the call is dropped and the callback is never invoked.
        m runtime = m.ˊ();
        final ag executor = runtime.ॱ();

        if (executor != null) {
            executor.ˏ(new Call(this, executor, callback, functionName, args));
        }
    }

    @Override
    public final String toString () {
        return "JSContext(" + ˊ + ":" + ॱ + ")";
    }

    /**
     * One call of callFunction: loads the module first while it is not loaded (ModuleLoaded then
     * makes the call), else calls the function.
     */
    static final class Call implements Runnable {

        Call(ae context, ag executor, JsCallback callback, String function, Object[] args) {
            this.context = context;
            this.executor = executor;
            this.callback = callback;
            this.function = function;
            this.args = args;
        }

        @Override
        public final void run() {
            if (!context.ˋ) {
                executor.ˏ(new ag.Evaluation(executor, context.ˏ, new ModuleLoaded(this)));
            } else {
                // The target is the ˊ prefix joined to the function name, for example prefix "mod"
                // and function "f" give "mod.f", passed to ag.b.ˊ with the arguments.
                String code = ag.b.ˊ(context.ˊ + "." + function, args);
                executor.ˏ(new ag.Evaluation(executor, code, callback));
            }
        }

        final ae context;
        final ag executor;
        final JsCallback callback;
        final String function;
        final Object[] args;
    }

    /** Takes the loaded module's name, then makes the call. */
    static final class ModuleLoaded implements JsCallback {

        ModuleLoaded (Call call) {
            this.call = call;
        }

        @Override
        public final void onResult(String _result) {
            try {
                JSONObject result = new JSONObject(_result);
                call.context.ˊ = result.optString("");
                call.context.ॱ = result.optString("");
                ae.markLoaded(call.context);
            } catch (JSONException e) {
                call.callback.onError("Error parsing module result: " + _result);
                return;
            }

            // module name was extracted successfully, feel free to call it
            ag executor = call.executor;
            JsCallback callback = call.callback;
            // Builds the same target as Call.run does once ˋ is set.
            String code = ag.b.ˊ(
                    call.context.ˊ + "." + call.function,
                    call.args
            );
            executor.ˏ(new ag.Evaluation(executor, code, callback));
        }

        @Override
        public final void onError(String error) {
            // ˋ stays false here too, so a later call retries loading.
            call.callback.onError("Error loading module: " + error);
        }

        private Call call;
    }
}
