/*
 * Keeps two parallel stacks, the span objects and their start offsets. addSpan pushes onto both
 * and endSpan pops both together.
 */
package app.universal.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text: each span opened by {@link #addSpan} covers the text appended until its {@link #endSpan}. Spans
 * nest, and the last opened is closed first.
 */
public class SpanBuilder {

    public final SpannableStringBuilder text = new SpannableStringBuilder();

    private final Deque<Object> spans = new ArrayDeque<>();
    private final Deque<Integer> starts = new ArrayDeque<>();

    public SpanBuilder append(CharSequence value) {
        text.append(value);
        return this;
    }

    public SpanBuilder addSpan(Object span) {
        spans.push(span);
        starts.push(text.length());
        return this;
    }

    public SpanBuilder endSpan() {
        // For example, addSpan(bold) at length 0, append "hi", then endSpan marks bold over 0..2.
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended later. Calling
        // endSpan with no span open throws NoSuchElementException from pop.
        text.setSpan(spans.pop(), starts.pop(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return text;
    }
}
