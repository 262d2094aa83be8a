/*
 * Lays out lists of equations on background threads and publishes them through LiveData. Each
 * submitRender raises a shared generation counter and runs a RenderTask on a copy of the list.
 * Every task remembers its generation and posts items or loader status only while that number is
 * still current, so a newer submission or onCleared silences older tasks. A task asks the
 * Typesetter for a state, lays out each item flagged isAutoSize, and repeats while advance returns
 * true. The metrics, settings and typesetter must be set before submitting, since the task
 * constructor reads them.
 */
package app.flow;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.expression.Expression;
import app.layout.LayoutUtil;
import app.license.AttributeDefaults;
import app.license.ErrorInfo;
import app.license.FutureTracker;
import app.license.LoaderInfo;
import app.license.Logger2;
import app.license.NamedThreadFactory;
import app.mathml.ExpressionRenderer;
import app.mathml.MathWriter;
import app.mathml.MathWriterImpl;
import app.mathml2.MathColor;
import state.Term;
import math.layout.AttributeDictionary;
import math.layout.DataRow;
import math.layout.ExpressionHandler;
import math.layout.IdentifierBox;
import math.layout.Layouter;
import math.layout.MathBox;
import math.layout.MathStyleState;
import math.layout.PaintMetrics;
import math.layout.TextOptions;

import us.evveno.android.CommonApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class MathViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Equation>> itemsData = new MutableLiveData<>();
    private final MutableLiveData<LoaderInfo> resultData = new MutableLiveData<>();
    /**
     * A cached pool, so each submission can run on its own thread without waiting for older ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("math"));
    /**
     * Each submitted future is registered together with its task, which the tracker can cancel as
     * a Cancellable.
     */
    private final FutureTracker futures = new FutureTracker(30000);
    /**
     * Raised by every submission and by onCleared, and compared by tasks before they post
     * anything.
     */
    private final AtomicInteger generation = new AtomicInteger(0);
    private AttributeDictionary defaults;
    private DisplayMetrics metrics;
    private ExpressionStyle settings;
    private Typesetter typesetter;

    public MathViewModel(Application application) {
        super(application);
        // The shared attribute dictionary is read only after it has been initialized from the app
        // resources.
        AttributeDefaults.init(getApplication().getResources());
        defaults = AttributeDefaults.attributeDictionary;
    }

    @Override
    protected void onCleared() {
        // Raising the generation first makes running tasks see a mismatch. shutdownNow then
        // interrupts them, and isCancelled turns that interrupt into a cancel.
        generation.incrementAndGet();
        executor.shutdownNow();
        super.onCleared();
    }

    /**
     * Submits a new render task for a copy of the given items. Tasks of older generations
     * stop publishing their results.
     *
     * @param submissions items to render
     */
    public synchronized void submitRender(List<Equation> submissions) {
        if (typesetter == null) {
            return;
        }
        // Held under this object's lock, the same lock the tasks' post methods take. A task's
        // generation check and its post therefore cannot interleave with a new submission.
        int token = generation.incrementAndGet();
        // A shallow copy: later changes to the caller's list do not affect the task, but the
        // Equation objects are shared.
        RenderTask task = new RenderTask(new ArrayList<>(submissions), token);
        try {
            Future<?> future = executor.submit(task);
            futures.track(future, task);
        } catch (RuntimeException x) {
            task.result.errorInfo = new ErrorInfo(submissions.toString(), x);
            task.markFinished();
        }
    }

    public LiveData<List<Equation>> getItems() {
        return itemsData;
    }

    public LiveData<LoaderInfo> getResult() {
        return resultData;
    }

    public ExpressionStyle getSettings() {
        return settings;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public void setTypesetter(Typesetter typesetter) {
        this.typesetter = typesetter;
    }

    public void setSettings(ExpressionStyle settings) {
        this.settings = settings;
    }

    /**
     * Forwards the writer's callbacks to the handler: onBegin starts a document and each element
     * is added with its attributes and text.
     */
    public static MathWriter createHandler(ExpressionHandler handler) {
        return new MathWriterImpl(new MathWriterImpl.Listener() {

            @Override
            public void onBegin() {
                handler.beginDocument();
            }

            @Override
            public void onElement(String name, Map<String, String> attrs, String text) {
                handler.addElement(name, attrs, text);
            }
        });
    }

    /**
     * Joins a cancel flag with the typesetter's Term. isDone is true once cancel was called or
     * once the Term reports it is finished.
     */
    public static class CancelToken implements FutureTracker.Cancellable {
        Term state;

        boolean cancelled;

        @Override
        public void cancel() {
            if (state != null) {
                state.cancel();
            }
            cancelled = true;
        }

        public boolean isDone() {
            return cancelled || state != null && state.isFinished();
        }
    }

    private final class RenderTask implements Runnable, FutureTracker.Cancellable {
        private final List<Equation> items;
        private final CancelToken cancelToken;
        private final LoaderInfo result;
        private final int generation;
        private final MathStyleState layoutContext;
        private final PaintMetrics drawContext;

        private RenderTask(List<Equation> submissions, int generation) {
            this.items = submissions;
            this.generation = generation;
            this.cancelToken = new CancelToken();
            this.result = new LoaderInfo();
            this.layoutContext = new MathStyleState();
            // The settings and display metrics are copied into per-task layout and paint contexts
            // when the task is built. Later setSettings calls do not affect tasks already created.
            this.layoutContext.fontSize = settings.fontSize;
            this.layoutContext.textColor = new MathColor(settings.textColor);
            this.layoutContext.maxDepth = settings.highlightColor;
            this.drawContext = new PaintMetrics(metrics);
            drawContext.setBounds(settings.bounds);
            drawContext.setPadding(settings.padding);
        }

        /**
         * Renders and publishes the items, repeating while the typesetter advances and the task
         * is not cancelled.
         */
        public void execute() {
            // The item count is fixed at the start, and each pass lays out only the first fc
            // items.
            int fc = items.size();
            try {
                cancelToken.state = typesetter.newState();
                typesetter.prepare(items, cancelToken.state);
                prepareItems(fc);
                // This is checked after the first layout pass, so a superseded task posts nothing
                // from it.
                if (isCancelled()) {
                    return;
                }
                publishItems();
                // Each step of the typesetter with priority 1 may flag more items. Those are laid
                // out and the list is posted again, until advance returns false or isCancelled is
                // true.
                while (typesetter.advance(items, cancelToken.state, 1) && !isCancelled()) {
                    prepareItems(fc);
                    publishItems();
                }
            } catch (Exception ex) {
                // Exceptions are logged and recorded only when the task was not cancelled. Errors
                // and other Throwables are always recorded.
                if (!isCancelled()) {
                    CommonApplication.getAppEvents().logError("MathViewModel", "execute", ex);
                    result.errorInfo = new ErrorInfo(items.toString(), ex);
                }
            } catch (Throwable ex) {
                CommonApplication.getAppEvents().logError("MathViewModel", "execute", ex);
                result.errorInfo = new ErrorInfo(items.toString(), ex);
            }
            // A final pass runs even after an error or cancellation, so items flagged by the last
            // step are still laid out. They are posted if this generation is current.
            try {
                prepareItems(fc);
                publishItems();
            } catch (Exception ex) {
                result.errorInfo = new ErrorInfo(items.toString(), ex);
            }
        }

        /**
         * Cancels this task if the current thread has been interrupted or a newer task has
         * been submitted.
         *
         * @return true if canceled
         */
        boolean isCancelled() {
            // Thread.interrupted clears the interrupt flag, so an interrupt is turned into a
            // cancel here, once. After that cancelToken.isDone keeps the answer true. isDone is
            // also true when the typesetter's Term is finished.
            if ((Thread.interrupted() || generation != MathViewModel.this.generation.get()) && !cancelToken.isDone()) {
                cancel();
            }
            return cancelToken.isDone();
        }

        /**
         * Marks the loader status as finished and sends it to live data.
         */
        void markFinished() {
            synchronized (MathViewModel.this) {
                // only signal if generation matches
                if (generation == MathViewModel.this.generation.get()) {
                    if (isCancelled()) {
                        // When isCancelled is true at the end, the status carries a "Timeout"
                        // error. This covers a cancel flag or a finished Term.
                        result.errorInfo = new ErrorInfo("Timeout");
                    }
                    result.running = false;
                    resultData.postValue(result);
                }
            }
        }

        /**
         * Marks the loader status as started and sends it to live data.
         */
        void markStarted() {
            synchronized (MathViewModel.this) {
                // only signal if generation matches
                if (generation == MathViewModel.this.generation.get()) {
                    result.running = true;
                    resultData.postValue(result);
                }
            }
        }

        void renderItem(Equation mt, ExpressionRenderer renderer) {
            Expression layout = mt.getLayout();
            DataRow row = null;
            int size = 0;
            List<MathBox> children = null;
            if (layout != null) {
                // The renderer streams elements into the handler through createHandler. The root
                // row, node count and box list are then read back from it.
                ExpressionHandler handler = new ExpressionHandler(defaults, mt.getSelectionMask());
                renderer.render(layout, createHandler(handler));
                row = handler.getRoot();
                size = handler.getNodeCount();
                children = handler.getBoxes();
            } else {
                // A plain-text fallback: a non-empty expression becomes a single IdentifierBox.
                // For null or empty text, row stays null and the item keeps its previous render
                // style.
                List<MathBox> items = new ArrayList<>();
                String text = mt.getExpression();
                if (!TextUtils.isEmpty(text)) {
                    IdentifierBox token = new IdentifierBox(new TextOptions());
                    token.setText(text);
                    items.add(token);
                }
                if (items.size() > 0) {
                    row = new DataRow(new Layouter());
                    row.setChildren(items);
                }
            }
            if (row != null) {
                // size is set only on the layout path, so text rows always use the direct calls.
                // For example, a layout of 250 nodes goes through LayoutUtil, while one of 200
                // does not.
                if (size > 200) {
                    // large expressions go through LayoutUtil
                    LayoutUtil.prepareRender(row, layoutContext);
                    LayoutUtil.layout(row, drawContext);
                } else {
                    row.prepareRender(layoutContext);
                    row.layout(drawContext, null);
                }
                mt.setRenderStyle(row);
                // For text rows, children is null.
                mt.setChildren(children);
            }
        }

        /**
         * Renders the flagged items among the first {@code fc} items.
         *
         * @param fc item count
         */
        void prepareItems(int fc) {
            // A new renderer is made for each pass.
            ExpressionRenderer renderer = typesetter.createRenderer();
            for (int i = 0; i < fc; i++) {
                Equation item = items.get(i);
                // Only flagged items are laid out, and the flag is cleared. A later pass skips the
                // item unless something flags it again.
                if (item.isAutoSize()) {
                    Logger2.debug("MathViewModel", "prepare=" + i);
                    renderItem(item, renderer);
                    item.setAutoSize(false);
                }
            }
        }

        /**
         * Publishes the current contents to live data.
         */
        void publishItems() {
            synchronized (MathViewModel.this) {
                // only signal if generation matches
                if (generation == MathViewModel.this.generation.get()) {
                    // The same list instance is posted each time. postValue from a worker thread
                    // delivers only the latest value if several posts come before the main thread
                    // runs.
                    itemsData.postValue(items);
                    // Posting items clears any earlier loader result. markStarted and markFinished
                    // post the current status separately.
                    if (resultData.getValue() != null) {
                        // clear existing result
                        resultData.postValue(null);
                    }
                }
            }
        }

        @Override
        public void run() {
            // A task found cancelled before it starts, for example superseded while queued, runs
            // nothing and posts no status.
            if (!isCancelled()) {
                try {
                    markStarted();
                    execute();
                } finally {
                    // finally posts the finished status even when execute throws.
                    markFinished();
                }
            }
        }

        @Override
        public void cancel() {
            cancelToken.cancel();
        }
    }
}
