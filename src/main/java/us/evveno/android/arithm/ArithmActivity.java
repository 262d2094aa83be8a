/*
 * Hosts the arithmetic screen. It observes the stored workspace list; when the list first arrives
 * empty, it loads the old history file into a default workspace and then its expressions. Once a
 * workspace exists, it attaches the workspace fragment and builds the keyboard and bottom sheet,
 * then forwards keys, keyboard actions and menu commands to that fragment. The division and
 * multiplication style panels share stylePanel and the ssp flag: a first tap on a style button
 * shows every style, and a second tap picks one and hides the rest. Chosen styles are loaded in
 * loadSettings and stored in saveVersion only when lst or mst marks them as picked rather than
 * defaulted.
 */
package us.evveno.android.arithm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.workspace.Expression;
import app.workspace.ExpressionDao;
import app.workspace.ExpressionListViewModel;
import app.workspace.ExpressionListViewModelFactory;
import app.workspace.Workspace;
import app.workspace.WorkspaceListViewModel;
import app.flow.Equation;
import app.license.PrefsHelper;
import app.flow.EquationList;
import app.export.ExpressionImageExporter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import us.evveno.android.CommonApplication;
import us.evveno.android.FeedbackActivity;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.app.AppEvents;
import us.evveno.android.db.CalcDatabase;
import us.evveno.android.keyboard.KeyActionListener;
import us.evveno.android.keyboard.KeyboardView;
import us.evveno.android.reward.RewardActivity;
import us.evveno.android.util.ShareContentProvider;

public class ArithmActivity extends BaseArithmActivity {

	/**
	 * Maps a style button's view id to the style string passed to the workspace, so a clicked view
	 * id resolves straight to its style and each style string finds its button when the panel
	 * collapses.
	 */
	private final static SparseArray<String> divisionStyles = new SparseArray<String>();
	private final static SparseArray<String> multiplicationStyles = new SparseArray<String>();
	static {
		divisionStyles.put(R.id.buttonDivisionLeftTop, "lefttop");
		divisionStyles.put(R.id.buttonDivisionMediumStackedRightRight, "mediumstackedrightright");
		divisionStyles.put(R.id.buttonDivisionRightTop, "righttop");
		divisionStyles.put(R.id.buttonDivisionLeftRight2, "left)(right");
		divisionStyles.put(R.id.buttonDivisionRightRight, ":right=right");
		divisionStyles.put(R.id.buttonDivisionStackedLeftLeft, "stackedleftleft");

		multiplicationStyles.put(R.id.buttonMultiplicationStacked, "stacked");
		multiplicationStyles.put(R.id.buttonMultiplicationLeftRight, "leftright");
	}

	/**
	 * Stays null until onWorkspacesLoaded receives a non-empty list, which is why the key,
	 * keyboard and menu handlers test it first.
	 */
	private WorkspaceFragment workspace;


	private BottomSheetBehavior<View> bottomSheetBehavior;

	private ArithmKeyboard kbd;

	private View stylePanel;

	/**
	 * lst is true when longDivStyle came from preferences or a user pick and false when it fell
	 * back to "lefttop"; false keeps saveVersion from storing the default and makes showStylePanel
	 * offer every style.
	 */
	private String longDivStyle;
	private boolean lst;

	/**
	 * mst plays the same role for multiplicationStyle, whose fallback is "stacked".
	 */
	private String multiplicationStyle;
	private boolean mst;

	/**
	 * True while every style button of the open panel is shown; it decides whether a style tap
	 * selects a style or expands the panel.
	 */
	private boolean ssp;

	/**
	 * True while the add, subtract, multiply and divide buttons are shown; flipped only by
	 * toggleFabMenu.
	 */
	private boolean fbo;

	/**
	 * Marks a history import in progress across observer callbacks: it is set when the default
	 * workspace is inserted and cleared when the expressions are inserted, so a repeated empty
	 * emission is not imported twice.
	 */
	private boolean ihb;

	/**
	 * A null argument is allowed, so a finally block can call this even when opening the stream
	 * failed; a close error is only logged.
	 */
	private void closeQuietly(@Nullable Closeable closeable)
	{
		try {
			if (closeable != null) { closeable.close(); }
		} catch (IOException io) {
			Log.d("ArithmActivity", "closeQuietly: ", io);
		}
	}

	/**
	 * Collapses the open panel to the selected style. Example: with op Divide and longDivStyle
	 * "righttop", only buttonDivisionRightTop stays shown and the other five are hidden. With
	 * animate false, the other buttons become GONE at once instead of animating out.
	 */
	private void updateStyleButtons(ArithmActivity.Operation op, boolean animate) {
		SparseArray<String> styles;
		if (op == Operation.Divide) {
			styles = divisionStyles;
		} else {
			styles = multiplicationStyles;
		}

		String selectedStyle;
		if (op == Operation.Divide) {
			selectedStyle = longDivStyle;
		} else {
			selectedStyle = multiplicationStyle;
		}

		for (int i = 0; i < styles.size(); i++) {
			int styleId = styles.keyAt(i);

			// stylePanel must already point at the matching panel, as set by showStylePanel; ids
			// missing from it are skipped.
			FloatingActionButton button = stylePanel.findViewById(styleId);
			if (button != null) {
				if (styles.valueAt(i).equals(selectedStyle)) {
					button.show();
				} else {
					if (animate) {
						button.hide();
					} else {
						button.setVisibility(View.GONE);
					}
				}
			}
		}

		// The next style tap will expand the panel again instead of selecting.
		ssp = false;
	}

	/**
	 * Does nothing unless the layout has kbd_math. While the workspace is null, the listener
	 * reports delete, enter and text as unhandled, and it never handles cursor moves.
	 */
	private void setupKeyboard() {
		KeyboardView kv = findViewById(R.id.kbd_math);
		if (kv != null) {
			kbd = new ArithmKeyboard(kv);
			kbd.applyFeedbackPreferences(PrefsHelper.getPreferences(this));

			kbd.setPanel(0);
			kbd.setListener(new KeyActionListener() {
				@Override
				public boolean moveCursor(int direction) {
					return false;
				}

				@Override
				public boolean handleDelete() {
					return getWorkspace(ArithmActivity.this) != null
							&& ArithmActivity.getWorkspace(ArithmActivity.this).handleDelete();
				}

				@Override
				public boolean handleEnter() {
					return getWorkspace(ArithmActivity.this) != null
							&& ArithmActivity.getWorkspace(ArithmActivity.this).handleEnter();
				}

				@Override
				public boolean handleText(String key, int type, boolean closePanels) {
					return getWorkspace(ArithmActivity.this) != null
							&& ArithmActivity.getWorkspace(ArithmActivity.this)
							.handleInput(key, type, closePanels);
				}
			});

			// The bottom sheet's slide and state drive the workspace's bottom padding, so
			// expressions stay clear of the keyboard.
			View vb = findViewById(R.id.bottomSheet);
			if (vb != null) {
				this.bottomSheetBehavior = BottomSheetBehavior.from(vb);
				this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
					@Override
					public void onSlide(@NonNull View v, float offset) {
						// Padding is height × (1 + offset); for example, a 600-pixel sheet at
						// offset -0.5 gives 300. Offset -1 and NaN are skipped, and the hidden
						// state sets 0 below.
						if (offset != -1 && !Float.isNaN(offset)) {
							workspace.setBottomPadding((int) (v.getHeight() * (1 + offset)));
						}
					}

					@Override
					@SuppressLint("SwitchIntDef")
					public void onStateChanged(@NonNull View v, int state) {
						switch (state) {
							case BottomSheetBehavior.STATE_HIDDEN:
								workspace.setBottomPadding(0);
								break;
							case BottomSheetBehavior.STATE_EXPANDED:
								workspace.setBottomPadding(v.getHeight());
								break;
						}
					}
				});
				// Posting the expansion defers it until after this setup returns, and it runs only
				// when the sheet view exists.
				vb.post(this::expandBottomSheetPosted);
			}
		}
	}

	/**
	 * Runs on the database executor. It stores workspace id 1, named "default", with the scroll
	 * offset and current index taken from the loaded history.
	 */
	private static void insertDefaultWorkspace(@NonNull EquationList equations, @NonNull CalcDatabase db) {
		final Workspace workspace = new Workspace();
		workspace.id = 1;
		workspace.name = "default";
		workspace.offsetY = equations.getShiftY();
		workspace.position = 0;
		workspace.selection = equations.getCurrentIndex();
		workspace.modified = System.currentTimeMillis();
		db.workspaceDao().insert(workspace);
	}

	/**
	 * Runs on the database executor. Each equation becomes one expression whose position is its
	 * list index, so the stored order matches the history order.
	 */
	private static void insertHistoryExpressions(@NonNull EquationList equations,
												 @NonNull CalcDatabase db,
												 @NonNull Workspace workspace) {
		List<Equation> all = equations.getItems();
		ExpressionDao dao = db.expressionDao();
		for (int i = 0; i < all.size(); i++) {
			Equation eq = all.get(i);
			Expression e = new Expression();
			e.workspaceId = workspace.id;
			e.text = eq.getExpression();
			e.position = i;
			e.offsetX = eq.getShiftX();
			e.selection = eq.getSelectionEnd();
			dao.insert(e);
		}
	}

	/**
	 * Observer for the workspace list; it can run several times, and each branch below handles one
	 * kind of emission.
	 */
	private void onWorkspacesLoaded(@NonNull AppEvents events, @NonNull EquationList equations,
									@NonNull WorkspaceListViewModel model, @Nullable Bundle savedInstanceState,
									List<Workspace> _workspaces) {

		final CalcDatabase db = CalcDatabase.getInstance(this);

		// A null list is only logged.
		if (_workspaces == null || _workspaces.size() == 0) {
			if (_workspaces == null) {
				events.logInfo("ArithmActivity", "Unexpected observe workspaces: null");
			} else if (!ihb) {
				events.logInfo("ArithmActivity", "Import history: insert workspace");
				ihb = true;
				loadHistory(equations, 1);
				db.execute(() -> insertDefaultWorkspace(equations, db));
			} else {
				events.logInfo("ArithmActivity", "Unexpected observe workspaces after import: " + _workspaces);
			}
		}  else {

			// Observation stops once a workspace exists, so later list changes don't rebuild the
			// fragment or keyboard.
			model.getWorkspaces().removeObservers(this);

			// Only the first workspace in the list is used.
			final Workspace workspace_ = _workspaces.get(0);

			FragmentManager fm = getSupportFragmentManager();
			// After recreation, the fragment manager has already restored the tagged fragment;
			// reusing it avoids adding a second copy.
			if (savedInstanceState != null) {
				workspace = (WorkspaceFragment) fm.findFragmentByTag("workspace");
			}
			if (workspace == null) {
				workspace = new WorkspaceFragment();
				Bundle args = new Bundle();
				args.putLong("workspace_id", workspace_.id);
				workspace.setArguments(args);
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.workspace, workspace, "workspace");
				ft.setTransition(0);
				ft.commit();
			}

			// The bottom sheet callbacks use workspace without a null check, so the keyboard is
			// set up only after workspace is assigned.
			setupKeyboard();
			workspace.setPendingInput(longDivStyle, multiplicationStyle);

			ShareContentProvider.registerItem("Screen",
					new ExpressionImageExporter(this, this.workspace));

			// Only during an import: if the workspace has no expressions yet, the history
			// equations are written into it. The observer removes itself after the first emission
			// either way.
			if (ihb) {
				events.logInfo("ArithmActivity", "Import history: found workspace");
				ExpressionListViewModel model1 =
						new ViewModelProvider(this, new ExpressionListViewModelFactory(this, workspace_.id))
								.get(ExpressionListViewModel.class);
				model1.getExpressions().observe(this, expressions -> {
					if (expressions.size() == 0 && ihb) {
						events.logInfo("ArithmActivity", "Import history: insert expressions");
						// ihb is cleared before the insert is queued, so the equations are
						// inserted at most once.
						ihb = false;
						db.execute(() -> insertHistoryExpressions(equations, db, workspace_));
					}
					model1.getExpressions().removeObservers(this);
				});
			}
		}
	}

	/**
	 * Shows or hides the four operation buttons together and rotates the main button to match the
	 * new fbo state.
	 */
	private void toggleFabMenu(FloatingActionButton fabAddition, FloatingActionButton fabSubtraction,
							   FloatingActionButton fabMultiplication, FloatingActionButton fabDivision,
							   FloatingActionButton fabMain,
							   Animation rotateTo0, Animation rotateTo45, View v) {
		if (fbo) {
			fbo = false;
			fabAddition.hide();
			fabSubtraction.hide();
			fabMultiplication.hide();
			fabDivision.hide();
			fabMain.startAnimation(rotateTo0);
		} else {
			fbo = true;
			fabAddition.show();
			fabSubtraction.show();
			fabMultiplication.show();
			fabDivision.show();
			fabMain.startAnimation(rotateTo45);
		}
	}

	/**
	 * The click on the main button runs toggleFabMenu again, which closes the menu after the
	 * insert; the three methods below work the same way.
	 */
	private void insertZeroAddition(FloatingActionButton fabMain, View v) {
		workspace.insertText("0+0", 1);
		fabMain.performClick();
	}

	private void insertZeroSubtraction(FloatingActionButton fabMain, View v) {
		workspace.insertText("0-0", 1);
		fabMain.performClick();
	}

	private void insertZeroMultiplication(FloatingActionButton fabMain, View v) {
		workspace.insertText("0*0", 1);
		fabMain.performClick();
	}

	private void insertZeroDivision(FloatingActionButton fabMain, View v) {
		workspace.insertText("0/0", 1);
		fabMain.performClick();
	}

	/**
	 * Instance 1 or below reads "arithm_history"; instance 3 would read "arithm_history3". Only
	 * the first line is parsed. loaded stays false only when the file is missing, and then
	 * instance 1 seeds "1289+347" while other instances seed "0+0".
	 */
	private void loadHistory(@NonNull EquationList equations, int _instance) {
		boolean loaded = false;
		FileInputStream in = null;

		try {
			String name;
			if (_instance > 1) {
				name = "arithm_history" + _instance;
			} else {
				name = "arithm_history";
			}
			in = openFileInput(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			final String str = reader.readLine();
			equations.load(str);
			loaded = true;
		} catch (FileNotFoundException ignored) {
		} catch (Exception e) {
			Log.d("ArithmActivity", e.getMessage(), e);
			// only a missing file falls back to the default equation
			loaded = true;
		} finally {
			closeQuietly(in);
		}

		if (!loaded) {
			if (_instance <= 1) {
				equations.getItems().add(equations.createItem("1289+347"));
			} else {
				equations.getItems().add(equations.createItem("0+0"));
			}
		}

		// An empty result still gets "0+0", so the list is never empty. An index outside the list
		// is clamped to the last item: for example, count 5 and index 7 becomes 4.
		if (equations.getCount() == 0) {
			equations.getItems().add(equations.createItem("0+0"));
		} else {
			// preserve selectedIndex if data is not empty
			if (equations.getCurrentIndex() < 0 || equations.getCurrentIndex() >= equations.getCount()) {
				equations.setCurrentIndex(equations.getCount() - 1);
			}
		}
	}

	/**
	 * Shows every style button for op and sets ssp, so the next tap on a style selects it.
	 */
	private void showStyleButtons(ArithmActivity.Operation op) {
		SparseArray<String> styles;
		if (op == Operation.Divide) {
			styles = divisionStyles;
		} else {
			styles = multiplicationStyles;
		}

		for (int i = 0; i < styles.size(); i++) {
			int styleId = styles.keyAt(i);

			FloatingActionButton button = stylePanel.findViewById(styleId);
			if (button != null) {
				button.show();
			}
		}

		ssp = true;
	}

	/**
	 * kbd is null if this runs before setupKeyboard; the stored feedback options are then applied
	 * when the keyboard is built.
	 */
	@Override
	protected void loadSettings(SharedPreferences prefs) {
		super.loadSettings(prefs);

		if (kbd != null) {
			kbd.applyFeedbackPreferences(prefs);
		}

		// A missing key gives null, which is replaced by the default style with its flag cleared.
		this.longDivStyle = prefs.getString("longDivStyle", null);
		if (this.longDivStyle == null) {
			this.longDivStyle = "lefttop";
			lst = false;
		} else {
			lst = true;
		}
		this.multiplicationStyle = prefs.getString("multiplicationStyle", null);
		if (this.multiplicationStyle == null) {
			this.multiplicationStyle = "stacked";
			mst = false;
		} else {
			mst = true;
		}
	}

	/**
	 * Only styles the user actually picked or loaded are written, so a default never becomes a
	 * stored choice; apply() saves asynchronously.
	 */
	@Override
	protected void saveVersion(final SharedPreferences prefs) {
		super.saveVersion(prefs);

		SharedPreferences.Editor editor = prefs.edit();

		if (mst) {
			editor.putString("multiplicationStyle", this.multiplicationStyle);
		}
		if (lst) {
			editor.putString("longDivStyle", this.longDivStyle);
		}

		editor.apply();
	}

	/**
	 * Back first hides an open keyboard sheet and leaves the activity only when the sheet is
	 * already hidden.
	 */
	@Override
	public void onBackPressed() {
		if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.arithm_activity);

		toolbar = findViewById(R.id.app_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.arithm_name));
			actionBar.setHomeAsUpIndicator(R.drawable.ic_app);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		AppEvents events = CommonApplication.getAppEvents();

		final EquationList equations = new EquationList();
		// The view model is scoped to the activity, and savedInstanceState is captured so
		// onWorkspacesLoaded can reuse a restored fragment.
		final WorkspaceListViewModel model = new ViewModelProvider(this).get(WorkspaceListViewModel.class);
		model.getWorkspaces().observe(this, _workspaces -> onWorkspacesLoaded(events, equations, model, savedInstanceState, _workspaces));

		final Animation rotateTo0 = AnimationUtils.loadAnimation(this, R.anim.rotate_to0);
		final Animation rotateTo45 = AnimationUtils.loadAnimation(this, R.anim.rotate_to45);

		final FloatingActionButton fabMain = findViewById(R.id.fabMain);
		final FloatingActionButton fabAddition = findViewById(R.id.fabAddition);
		final FloatingActionButton fabSubtraction = findViewById(R.id.fabSubtraction);
		final FloatingActionButton fabMultiplication = findViewById(R.id.fabMultiplication);
		final FloatingActionButton fabDivision = findViewById(R.id.fabDivision);

		// The main button toggles the menu; each operation button inserts a template and then
		// closes the menu through the main button.
		fabMain.setOnClickListener(v -> {
			toggleFabMenu(fabAddition, fabSubtraction, fabMultiplication, fabDivision,
					fabMain, rotateTo0, rotateTo45, v);
		});
		fabAddition.setOnClickListener(v -> insertZeroAddition(fabMain, v));
		fabSubtraction.setOnClickListener(v -> insertZeroSubtraction(fabMain, v));
		fabMultiplication.setOnClickListener(v -> insertZeroMultiplication(fabMain, v));
		fabDivision.setOnClickListener(v -> insertZeroDivision(fabMain, v));

		// controller is inherited state; the ad is loaded once per creation.
		controller = AdUtils.create(findViewById(R.id.mathLayout));
		controller.loadAd();
	}

	/**
	 * Without ssp, the tap expands the division styles. With ssp, the tapped id selects its style,
	 * marks it as chosen, passes it to the workspace and collapses the panel; ids not in the map
	 * are ignored.
	 */
	public void onDivisionStyleClick(View v) {
		if (ssp) {
			final int id = v.getId();
			final String style = divisionStyles.get(id);
			if (style != null) {
				this.longDivStyle = style;
				lst = true;

				this.workspace.setPendingInput(style, multiplicationStyle);
				updateStyleButtons(ArithmActivity.Operation.Divide, true);
			}
		} else {
			showStyleButtons(ArithmActivity.Operation.Divide);
		}
	}

	/**
	 * The workspace fragment gets the key first; unhandled keys, or any key before the workspace
	 * exists, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.workspace != null) {
			if (this.workspace.handleKeyDown(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (this.workspace != null) {
			if (this.workspace.handleKeyUp(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Same select-or-expand flow as onDivisionStyleClick, for multiplication styles.
	 */
	public void onMultiplicationStyleClick(View v) {
		if (ssp) {
			final int id = v.getId();
			final String style = multiplicationStyles.get(id);
			if (style != null) {
				this.multiplicationStyle = style;
				mst = true;

				this.workspace.setPendingInput(longDivStyle, style);
				updateStyleButtons(ArithmActivity.Operation.Multiply, true);
			}
		} else {
			showStyleButtons(ArithmActivity.Operation.Multiply);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menuUndo) {
			// The undo and delete items are still reported as handled while the workspace is null.
			if (workspace != null) { workspace.undo(-1); }
			return true;
		} else if (id == R.id.menuDelete) {
			if (workspace != null) { workspace.resetViewModel(); }
			return true;
		} else if (id == R.id.menuFeedback) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			if (workspace != null) {
				intent.putExtra("us.evveno.android.feedback.extra.EXPRESSION",
						workspace.buildText());
			}
			// The screenshot is captured before the feedback activity starts, while this screen is
			// still showing.
			FeedbackActivity.captureScreenshot(this);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		} else if (id == R.id.menuShare) {
			// Shares whatever the exporter registered as "Screen" in onWorkspacesLoaded, offered
			// as a PNG.
			startActivity(Intent.createChooser(
					ShareContentProvider.createShareIntent("Screen", "image/png"), null));
			return true;
		} else if (id == R.id.menuReward) {
			CommonApplication.getAppEvents().trackEvent("reward", "reward_menu_click", "click");
			Intent intent = new Intent(this, RewardActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing when the layout has no bottom sheet.
	 */
	void expandBottomSheet() {
		if (bottomSheetBehavior != null) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	/**
	 * Always hides the previous panel; a null op, Add or Subtract leaves no panel shown. With a
	 * chosen style, the panel opens collapsed to it without animation; otherwise it shows every
	 * style so one can be picked.
	 */
	void showStylePanel(Operation op) {
		if (stylePanel != null) {
			stylePanel.setVisibility(View.GONE);
		}

		if (op != null) {
			switch (op) {
				case Divide:
					stylePanel = findViewById(R.id.scrollDivisionStyle);
					stylePanel.setVisibility(View.VISIBLE);
					if (lst) {
						this.updateStyleButtons(Operation.Divide, false);
					} else {
						this.showStyleButtons(Operation.Divide);
					}
					break;
				case Multiply:
					stylePanel = findViewById(R.id.scrollMultiplicationStyle);
					stylePanel.setVisibility(View.VISIBLE);
					if (mst) {
						this.updateStyleButtons(Operation.Multiply, false);
					} else {
						this.showStyleButtons(Operation.Multiply);
					}
					break;
			}
		}
	}

	/**
	 * Reached only through the post in setupKeyboard, after bottomSheetBehavior is assigned.
	 */
	private void expandBottomSheetPosted() {
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public enum Operation { Add, Subtract, Multiply, Divide }

	/**
	 * Lets the keyboard listener read the current fragment, which may be null.
	 */
	static WorkspaceFragment getWorkspace(ArithmActivity activity) {
		return activity.workspace;
	}

}
