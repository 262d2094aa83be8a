/*
 * Shows a worksheet's expressions as a vertical list of rendered rows and routes editing input to
 * the selected row. Expressions from the list view model become Equation rows, which are handed to
 * the render view model. Its rendered items are then submitted to the adapter, after which the
 * selected row is scrolled into view and marked again. The selected index is held here and kept in
 * step with the list view model's selection, so the editor and the activity's style panel follow
 * it. Pinch and double tap change a zoom factor stored in workspace preferences, and a long-press
 * drag reorders rows.
 */
package us.evveno.android.arithm;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.arithm.ui.ExpressionEditor;
import app.arithm.ui.MathLoader;
import app.flow.Equation;
import app.flow.ExpressionStyle;
import app.flow.LineContainer;
import app.flow.MathViewModel;
import app.flow.SelectionBox;
import app.flow.Typesetter;
import app.graphics.ExpressionDrawable;
import app.license.DisplayUtils;
import app.license.ErrorInfo;
import app.license.LoaderInfo;
import app.license.PrefsHelper;
import app.license.StyleReader;
import app.license.WorkspacePreferences;
import app.mathml2.MathColor;
import app.ui2.ErrorDialogFragment;
import app.workspace.Expression;
import app.workspace.ExpressionListViewModel;
import app.workspace.ExpressionListViewModelFactory;
import math.layout.Attributes;
import math.layout.MathStyleState;
import math.layout.PaintMetrics;

import us.evveno.android.arithm.math.ExpressionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WorkspaceFragment extends Fragment implements ErrorDialogFragment.RetryListener {
    /**
     * Rendered rows from the render view model. It is set in onActivityCreated, so every method
     * that reads it needs that call to have run first.
     */
    private LiveData<List<Equation>> items;
    private ExpressionListViewModel viewModel;
    private MathViewModel expressionViewModel;
    private ExpressionEditor editor;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ExpressionAdapter adapter;
    private ProgressBar progressBar;
    private View errorView;
    private ItemTouchHelper itemTouchHelper;
    private DisplayMetrics metrics;
    private ErrorInfo errorMessage;
    private ArithmActivity activity;
    /**
     * Cleared while a row scrolls sideways, so the list cannot scroll vertically at the same time.
     * The layout manager reads it.
     */
    private boolean scrollEnabled = true;
    private long workspaceId;
    /**
     * Scale passed to every row view. A pinch keeps it between 0.5 and 2, and a double tap resets
     * it to 1.
     */
    private float zoom = 1.0f;
    /**
     * Adapter position of the selected row. selectItem and drag moves update it; binding and
     * refreshSelection compare against it.
     */
    private int selectedIndex = 0;
    /**
     * Kept so that a loader set before the render view model exists can be applied in
     * onActivityCreated.
     */
    private Typesetter pendingInput;

    private void clearViewModel() {
        viewModel.clearExpressions();
    }

    /**
     * Submits fresh copies of the current rows for rendering, each built from the old row and its
     * expression text. It runs after the typesetter changes and after a document is built.
     */
    private void copyItems() {
        List<Equation> list = items.getValue();
        if (list != null) {
            List<Equation> copy = new ArrayList<>();
            for (Equation e: list) {
                copy.add(new Equation(e.getExpression(), e));
            }
            expressionViewModel.submitRender(copy);
        }
    }

    private ExpressionStyle createViewData() {
        return StyleReader.readStyle(requireContext(), null);
    }

    /**
     * Intercepts touches only while a pinch is under way, so taps and drags still reach the rows
     * and the drag helper.
     */
    private class ZoomGestureListener implements RecyclerView.OnItemTouchListener,
            ScaleGestureDetector.OnScaleGestureListener {
        private final ScaleGestureDetector scaleDetector =
                new ScaleGestureDetector(requireContext(), this);
        private final GestureDetector doubleTapDetector =
                new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                applyZoom(1);
                return true;
            }
        });
        private boolean scaling;
        private boolean blocked;

        private void applyZoom(float newZoom) {
            // Rebinding all rows makes onBindViewHolder pass the new zoom to each view. An
            // unchanged value causes no rebind.
            if (newZoom != zoom) {
                zoom = newZoom;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!blocked) {
                scaleDetector.onTouchEvent(e);
                doubleTapDetector.onTouchEvent(e);
                // Once a pinch has begun, returning true hands the rest of the gesture to
                // onTouchEvent.
                return scaling;
            } else {
                return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // After interception only the scale detector is fed; double taps are caught while
            // touches are not yet intercepted.
            scaleDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor multiplies the current zoom and the result is clamped. For example, zoom
            // 1.5 with factor 1.6 gives 2.4, clamped to 2; zoom 0.6 with factor 0.5 gives 0.3,
            // clamped to 0.5.
            applyZoom(Math.min(2.0f, Math.max(0.5f, zoom * detector.getScaleFactor())));
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            ViewParent parent = recyclerView.getParent();
            if (parent != null) {
                // Stops ancestor views from intercepting the rest of the pinch.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return scaling;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
        }
    }

    /**
     * Rows match by expression id; their contents are the same with equal error, rendered row and
     * horizontal shift.
     */
    static class ItemDiffCallback extends DiffUtil.ItemCallback<Equation> {
        @Override
        public boolean areContentsTheSame(@NonNull Equation oi, @NonNull Equation ni) {
            return Objects.equals(oi.getDecoration(), ni.getDecoration()) &&
                    Objects.equals(oi.getRenderStyle(), ni.getRenderStyle()) &&
                    oi.getShiftX() == ni.getShiftX();
        }

        @Override
        public boolean areItemsTheSame(@NonNull Equation oi, @NonNull Equation ni) {
            return oi.getTemplate().id == ni.getTemplate().id;
        }
    }

    class ExpressionViewHolder extends RecyclerView.ViewHolder {
        ExpressionView expressionView;
        long itemId;

        ExpressionViewHolder(View v) {
            super(v);
            expressionView = v.findViewById(R.id.expressionView);
            expressionView.setVisualEditing(true);
            ExpressionView.ExpressionViewListener listener =
                    new ExpressionView.ExpressionViewListener() {
                @Override
                public void onFocusChange(boolean focused) {
                    if (focused) {
                        // A row that gains focus becomes the selection both in the view model and
                        // here. NO_POSITION occurs when the holder's position cannot be computed,
                        // for example during removal, and such events are ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            viewModel.setSelection(position);
                            selectItem(position);
                        }
                    }
                }

                @Override
                public void onInsert(String expr, int startPos, int endPos) {
                    // Opens the bottom sheet before the editor's selection is set to the inserted
                    // range.
                    activity.expandBottomSheet();
                    editor.setSelection(expr, startPos, endPos);
                }

                @Override
                public void onScroll(float newLineShiftX) {
                    // Vertical scrolling resumes as soon as a horizontal shift is reported;
                    // onScrollStart turns it off.
                    scrollEnabled = true;
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        Equation item = adapter.getItem(index);
                        // Only a changed shift is written to the row and the view model, so
                        // repeated events with the same offset cause no update.
                        if (newLineShiftX != item.getShiftX()) {
                            item.setShiftX(newLineShiftX);
                            viewModel.setExpressionOffsetX(newLineShiftX);
                        }
                    }
                }

                @Override
                public void onScrollStart() {
                    scrollEnabled = false;
                }
            };
            expressionView.setExpressionViewListener(listener);
        }
    }

    class ExpressionAdapter extends ListAdapter<Equation, ExpressionViewHolder> {

        ExpressionAdapter() {
            super(new ItemDiffCallback());
            // Stable ids come from getItemId, which uses the template id that the diff callback
            // also matches on.
            setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(@NonNull ExpressionViewHolder holder, int position) {
            Equation item = getItem(position);
            // Binding the selected row also points the editor at it and refreshes the style panel.
            boolean selected = position == selectedIndex;
            if (holder.itemId != item.getTemplate().id) {
                holder.itemId = item.getTemplate().id;
            }
            holder.expressionView.setExpression(item, zoom, selected);
            if (selected) {
                editor.setItem(item);
                activity.showStylePanel(editor.getOperator());
            }
        }

        @Override
        public ExpressionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).
                    inflate(R.layout.expression_item, parent, false);
            return new ExpressionViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull ExpressionViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.expressionView.isSelected() &&
                    holder.getAdapterPosition() != selectedIndex) {
                // A reused holder may still be marked as selected
                holder.expressionView.setSelected(false);
            }
        }

        public Equation getItem(int position) {
            // Positions out of range give null instead of throwing.
            return position >= 0 && position < getItemCount() ? super.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getTemplate().id;
        }
    }

    private void onSelectedIndexChanged(Integer selectedIndex) {
        // A null selection from the view model selects the first row.
        selectItem(selectedIndex == null ? 0 : selectedIndex);
    }

    private void selectItem(int newIndex) {
        int oldIndex = selectedIndex;
        // The same index does nothing. This way the selection that onFocusChange writes to the
        // view model, and that comes back through the observer, is not applied twice.
        if (oldIndex != newIndex) {
            ExpressionViewHolder holderOld =
                    (ExpressionViewHolder) recyclerView.findViewHolderForAdapterPosition(oldIndex);
            if (holderOld != null) {
                holderOld.expressionView.setSelected(false);
            }
            ExpressionViewHolder holderNew =
                    (ExpressionViewHolder) recyclerView.findViewHolderForAdapterPosition(newIndex);
            if (holderNew != null) {
                holderNew.expressionView.setSelected(true);
            }
            List<Equation> list = items.getValue();
            // The editor moves only when the index lies inside the current list, but the index is
            // stored either way.
            if (list != null && newIndex >= 0 && newIndex < list.size()) {
                Equation item = list.get(newIndex);
                editor.setItem(item);
                activity.showStylePanel(editor.getOperator());
            }
            selectedIndex = newIndex;
        }
    }

    private void onErrorClicked(View root, View clicked) {
        if (errorMessage != null) {
            // The dialog gets the root view; a retry comes back through onRetry.
            ErrorDialogFragment.newInstance(errorMessage, root.getRootView()).
                    show(getChildFragmentManager(), null);
        }
    }

    /**
     * Does nothing by default.
     *
     * @param editingIndex item's adapter position
     */
    void onSelectionChanged(int editingIndex) {
    }

    /**
     * Rows are reused by position. The row at index i is kept only if it has the id of the new
     * expression at i, and it is rebuilt from the old row when the text differs. For example,
     * deleting the first of three expressions shifts every id, so both remaining rows are built
     * anew.
     */
    private void onItemsChanged(List<Expression> list) {
        List<Equation> currentList = items.getValue();
        List<Equation> newList = new ArrayList<>();
        boolean hasCurrentList = currentList != null;
        for (int i = 0; i < list.size(); ++i) {
            Expression item = list.get(i);
            Equation newItem;
            if (hasCurrentList && currentList.size() > i &&
                    item.id == currentList.get(i).getTemplate().id) {
                newItem = currentList.get(i);
                if (!item.text.equals(newItem.getExpression())) {
                    newItem = new Equation(item, newItem);
                }
            } else {
                newItem = new Equation(item);
            }
            newList.add(newItem);
        }
        expressionViewModel.submitRender(newList);
    }

    private void onItemsUpdated(LiveData<Integer> selectedIndex, List<Equation> list) {
        // The callback runs after the adapter has committed the list, so the visible range is
        // current when onLoadFinished reads it.
        adapter.submitList(list, () -> onLoadFinished(selectedIndex));
    }

    private void onLoadFinished(LiveData<Integer> selectedIndex) {
        Integer index = selectedIndex.getValue();
        if (index != null) {
            // The list scrolls only when the selection lies outside the visible range.
            boolean visible = index >= layoutManager.findFirstVisibleItemPosition() &&
                    index <= layoutManager.findLastVisibleItemPosition();
            if (!visible) {
                recyclerView.scrollToPosition(index);
            }
        }
        // The decorations are refreshed because the extra bottom space belongs to whichever row is
        // now last.
        recyclerView.invalidateItemDecorations();
        refreshSelection();
    }

    private void refreshSelection() {
        // Visits every position, but only bound holders are changed. With no rows, the editor is
        // cleared and the style panel is refreshed for that empty state.
        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            editor.setItem(null);
            activity.showStylePanel(editor.getOperator());
        } else {
            for (int i = 0; i < itemCount; ++i) {
                ExpressionViewHolder holder =
                        (ExpressionViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (i == selectedIndex) {
                        Equation item = adapter.getItem(i);
                        editor.setItem(item);
                        activity.showStylePanel(editor.getOperator());
                        holder.expressionView.setSelected(true);
                    } else if (holder.expressionView.isSelected()) {
                        holder.expressionView.setSelected(false);
                    }
                }
            }
        }
    }

    private void updateVisibility(LoaderInfo info) {
        // A null info leaves both views unchanged.
        if (info != null) {
            if (progressBar != null) {
                progressBar.setVisibility(info.running ? View.VISIBLE : View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(info.errorInfo == null ? View.GONE : View.VISIBLE);
                // The error is kept for the dialog that opens when the error view is tapped.
                errorMessage = info.errorInfo;
            }
        }
    }

    /**
     * Allows vertical drags only; passing 0 as the swipe flags turns swiping off, so onSwiped is
     * never reached.
     */
    private class ReorderCallback extends ItemTouchHelper.Callback {

        private void persistMove(final int fromPosition, final int toPosition) {
            viewModel.moveExpression(fromPosition, toPosition);
            // The view model's selection follows the moved row once the move is stored.
            viewModel.setSelection(toPosition);
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            List<Equation> list = items.getValue();
            if (list != null) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // The list is reordered in place, the adapter is told of the move, and the list is
                // resubmitted. The move is persisted in the view model only after the commit, and
                // the selection follows the moved row.
                Equation item = list.remove(fromPosition);
                // For example, dragging row 0 to position 2 removes it and inserts it at 2, so A,
                // B, C becomes B, C, A.
                list.add(toPosition, item);
                adapter.notifyItemMoved(fromPosition, toPosition);
                adapter.submitList(list, () -> persistMove(fromPosition, toPosition));
                // Set directly rather than through selectItem, so no holder's selected mark is
                // changed here.
                selectedIndex = toPosition;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // A copy of the display metrics is adjusted for the current configuration. The render view
        // model and buildDocument later use it.
        metrics = new DisplayMetrics();
        metrics.setTo(getResources().getDisplayMetrics());
        DisplayUtils.applyConfiguration(metrics, getResources().getConfiguration());
        View view = inflater.inflate(R.layout.workspace_fragment,
                container, false);
        progressBar = view.findViewById(R.id.progress);
        errorView = view.findViewById(R.id.errorView);
        errorView.setOnClickListener(v -> onErrorClicked(view, v));
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is blocked while a row is being scrolled horizontally.
                return scrollEnabled && super.canScrollVertically();
            }
        };
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.requestFocus();
        // A rendered background is used only when the layout supplies none.
        if (recyclerView.getBackground() == null) {
            ExpressionDrawable drawable = new ExpressionDrawable(requireContext());
            recyclerView.setBackground(drawable);
        }
        recyclerView.addOnItemTouchListener(new ZoomGestureListener());
        // 24 dp in pixels; at density 3 this is 72 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, metrics);
        RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (position == 0) {
                    // The first row gets this space above and the last row twice as much below. A
                    // single row gets both.
                    outRect.top = padding;
                }
                if (position == adapter.getItemCount() - 1) {
                    outRect.bottom = padding * 2;
                }
            }
        };
        recyclerView.addItemDecoration(decor);
        itemTouchHelper = new ItemTouchHelper(new ReorderCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor editor = PrefsHelper.
                getWorkspacePreferences(requireContext(), 1).edit();
        // The zoom is stored under calcZoom in workspace preferences 1 and read back in onResume.
        editor.putFloat("calcZoom", zoom);
        editor.apply();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WorkspacePreferences prefs = PrefsHelper.
                getWorkspacePreferences(requireContext(), 1);
        recyclerView.setKeepScreenOn(prefs.getPrimaryBoolean("keepScreenOn", false));
        // The zoom read here replaces the current one without rebinding, so rows take it up on
        // their next bind.
        zoom = prefs.getFloat("calcZoom", 1f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an ArithmActivity, since the cast fails otherwise.
        activity = (ArithmActivity) requireActivity();
        ExpressionListViewModelFactory factory = new ExpressionListViewModelFactory(activity, workspaceId);
        viewModel = new ViewModelProvider(this, factory).get(ExpressionListViewModel.class);
        LiveData<Integer> selection = viewModel.getSelectedIndex();
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        selection.observe(getViewLifecycleOwner(), this::onSelectedIndexChanged);
        editor = new ExpressionEditor(viewModel);
        editor.setMaxLength(9);
        expressionViewModel = new ViewModelProvider(this).get(MathViewModel.class);
        expressionViewModel.setMetrics(metrics);
        ExpressionStyle settings = createViewData();
        expressionViewModel.setSettings(settings);
        // Applies a loader from an earlier setPendingInput call; it is null if none was set.
        expressionViewModel.setTypesetter(pendingInput);
        // Data flows in this order: expressions feed the render view model, its items feed the
        // adapter, and its loader state drives the progress and error views.
        viewModel.getExpressions().observe(getViewLifecycleOwner(), this::onItemsChanged);
        items = expressionViewModel.getItems();
        items.observe(getViewLifecycleOwner(), list -> onItemsUpdated(selection, list));
        expressionViewModel.getResult().observe(getViewLifecycleOwner(), this::updateVisibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, the workspace id stays 0.
            workspaceId = bundle.getLong("workspace_id", 0);
        }
        // Created here so it exists before onCreateView attaches it to the list.
        adapter = new ExpressionAdapter();
    }

    /**
     * Joins the row texts with newlines and adds no trailing newline. With no rows the result is
     * an empty string.
     */
    String buildText() {
        StringBuilder sb = new StringBuilder();
        List<Equation> items = this.items.getValue();
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                Equation item = items.get(i);
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(item.getExpression());
            }
        }
        return sb.toString();
    }

    /**
     * Builds one centred block with a line per row and lays it out. Its width is the list width
     * minus the drawable's horizontal padding, divided by zoom; for example, 1080 px with 40 px
     * padding on each side at zoom 2 gives 500. The rows are then resubmitted for rendering.
     */
    public SelectionBox buildDocument() {
        ExpressionStyle dataStyle = expressionViewModel.getSettings();
        MathStyleState state = new MathStyleState();
        state.fontSize = dataStyle.fontSize;
        state.textColor = new MathColor(dataStyle.textColor);
        state.maxDepth = dataStyle.highlightColor;
        PaintMetrics paintMetrics = new PaintMetrics(metrics);
        paintMetrics.setBounds(dataStyle.bounds);
        paintMetrics.setPadding(dataStyle.padding);

        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(
                getResources(), R.drawable.edit_group, null));
        Rect padding = new Rect();
        drawable.getPadding(padding);

        SelectionBox doc = new SelectionBox(
                (int) ((recyclerView.getWidth() - padding.left - padding.right) / zoom));
        doc.setAlignment(Attributes.Alignment.Center);
        doc.setBackground(drawable);
        doc.prepareRender(state);

        List<Equation> items = this.items.getValue();
        if (items != null) {
            for (int i = 0, n = items.size(); i < n; ++i) {
                LineContainer line = new LineContainer();
                line.prepareRender(state);
                line.selectionHandler = items.get(i);
                doc.items.add(line);
            }
        }
        doc.layout(paintMetrics, null);
        copyItems();
        return doc;
    }

    void setBottomPadding(int padding) {
        // Scrolls only when the padding grows, since only larger padding can cover more rows. For
        // example, going from 0 to 600 px may hide the selected row.
        boolean scroll = padding > recyclerView.getPaddingBottom();
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), padding);
        if (scroll) {
            boolean visible = selectedIndex >= layoutManager.findFirstVisibleItemPosition() &&
                    selectedIndex <= layoutManager.findLastCompletelyVisibleItemPosition();
            if (!visible) {
                recyclerView.scrollToPosition(selectedIndex);
            }
        }
    }

    void setPendingInput(String input, String checkResult) {
        // If the render view model is not ready yet, the loader is held for onActivityCreated.
        // Otherwise it is applied and the rows are resubmitted at once.
        pendingInput = new MathLoader(input, checkResult);
        if (expressionViewModel != null) {
            expressionViewModel.setTypesetter(pendingInput);
            copyItems();
        }
    }

    /**
     * Forwards input to the editor.
     */
    boolean handleInput(String payload, int length, boolean shortPress) {
        return editor != null && editor.handleText(payload, length, shortPress);
    }

    boolean hasPrevInput() {
        // There is previous input when the cursor is past the start of the editor's text.
        return editor != null && Selection.getSelectionStart(editor.getEditable()) > 0;
    }

    boolean hasNextInput() {
        // There is following input when the selection ends before the end of the editor's text.
        return editor != null
                && Selection.getSelectionEnd(editor.getEditable()) < editor.getEditable().length();
    }

    boolean handleDelete() {
        return editor != null && editor.handleDelete();
    }

    boolean handleEnter() {
        return editor != null && editor.handleEnter();
    }

    /**
     * A negative count takes back that many edits of the rows (viewModel.undo).
     */
    void undo(int count) {
        // Zero or positive counts do nothing, as does a call before the view model exists.
        if (viewModel != null && count < 0) {
            viewModel.undo(-count);
        }
    }

    boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The editor receives no view, only its own editable text.
        return editor != null && editor.onKeyDown(null,
                editor.getEditable(), keyCode, event);
    }

    boolean handleKeyUp(int keyCode, KeyEvent event) {
        return editor != null && editor.onKeyUp(null,
                editor.getEditable(), keyCode, event);
    }

    void insertText(String text, int position) {
        viewModel.addExpression(text, position, selectedIndex);
    }

    void resetViewModel() {
        viewModel.removeSelectedExpression();
    }

    /**
     * Retry of the error dialog starts the worksheet afresh.
     */
    @Override
    public void onRetry() {
        clearViewModel();
    }
}
