/*
 * Robolectric tests for the WebView code. One test shows an activity whose Holder contains two
 * WebViews, only one tagged "web", and checks which of them receives the script. The other
 * attaches a WebView as the runtime's executor and drives a module call by answering each
 * evaluation by hand.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dralatec.traceback.JsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    public static class Holder extends FrameLayout {
        public Holder(Context context) {
            super(context);
        }
    }

    public static class Shown extends Activity {
        WebView untagged;
        WebView tagged;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            Holder holder = new Holder(this);
            untagged = new WebView(this);
            tagged = new WebView(this);
            // Only this WebView carries the tag that the first test passes, so the untagged
            // sibling is expected to get no script.
            tagged.setTag("web");
            holder.addView(untagged);
            holder.addView(tagged);
            setContentView(holder);
        }
    }

    @Test
    public void trackerInjectsItsScriptIntoTheTaggedWebViewOfAShownHolder() {
        af tracker = new af(Holder.class.getName(), "locator");
        tracker.ˊ("window.tracked = 1;", false, false, null, "web", false, false, null);
        // Idling the main looper runs the tasks posted so far, before the activity exists.
        shadowOf(Looper.getMainLooper()).idle();

        Shown shown = Robolectric.buildActivity(Shown.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getLastEvaluatedJavascript is the shadow's record of the last evaluateJavascript call;
        // null means the WebView was never given any.
        assertEquals("window.tracked = 1;", shadowOf(shown.tagged).getLastEvaluatedJavascript());
        assertNull(shadowOf(shown.untagged).getLastEvaluatedJavascript());
    }

    @Test
    public void callFunctionLoadsTheModuleInTheWebViewThenCallsTheFunction() {
        WebView webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        // Attaching makes this WebView's ag the one executor that m hands out.
        m.ˊ().attach(new ag(webView));
        final List<String> results = new ArrayList<>();
        ae module = new ae("(function () { return {}; })()");
        module.callFunction(new JsCallback() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }

            @Override
            public void onError(String error) {
                results.add("error " + error);
            }
        }, "fn", 1, "a\"b", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The first text evaluated in the WebView must be the module's own source.
        assertEquals("(function () { return {}; })()", shadowOf(webView).getLastEvaluatedJavascript());

        // the module answers its name, which ae.ModuleLoaded reads under its (hidden, so empty) key
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"\":\"mod\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The call is expected only after the answer is delivered, written as module.function with
        // each argument a JSON literal: 1, the escaped string and null.
        assertEquals("mod.fn(1,\"a\\\"b\",null)", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        // onResult receives the raw string the WebView returned, and onError is never called.
        assertEquals("[42]", results.toString());
    }
}
