/*
 * Static helpers for three jobs: a linear float transform, copying the host list from preferences
 * onto an API request together with a path, and string building. The string helpers either return
 * a new String or StringBuilder, or append to a caller's builder and return its full text. None of
 * them keeps state.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import app.support.LoggedItem;

import app.model.AppPrefs;

import org.mivenia.xspeed.api.ApiRequest;

public class StringHelper {
    /**
     * Multiplies rather than divides by range; for example, value 5, min 1, range 2 and padding 10
     * gives 2*(5-1)+10 = 18.
     */
    public static float scaleAndOffset(float value, float min, float range, float padding) {
        return (range * (value - min)) + padding;
    }

    public static void applyGatewayAndPath(AppPrefs prefs, ApiRequest request, String path) {
        request.setGateways(prefs.getHosts());
        request.setPath(path);
    }

    public static String concatWithInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * String concatenation renders a null item or null strings as "null" instead of throwing.
     */
    public static String concatWithObject(String prefix, LoggedItem item, String suffix) {
        return prefix + item + suffix;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * The builder keeps both appends, and the result includes any text it held before the call.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String first) {
        return new StringBuilder().append(first);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderWithPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * A null recyclerView throws NullPointerException at getAdapter(). A null adapter, layout
     * manager or context prints as "null". The caller's builder keeps the appended text.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }
}
