package com.velmemex.revolution.view.custom.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.ActionBarItem;
import com.velmemex.revolution.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Action Bar for the application. This view is composed by a title section with an action icon, a list of action items and an input field
 */
public class ActionBarView extends RelativeLayout {

    private LinearLayout actionsContainer;
    private HorizontalScrollView actionsScrollView;

    private TextView tvName;
    private ImageView ivIcon;
    private ImageView ivActionIcon;
    private LinearLayout nameHolder;
    private AppCompatAutoCompleteTextView etInput;

    private Drawable actionIcon;
    private Drawable actionBarActionIcon;
    private String actionName;
    private Mode mMode;

    private int imeOption = EditorInfo.IME_ACTION_NONE;
    private ArrayList<ActionBarItem> actionBarItems;
    private ActionBarItemInflater actionBarItemsInflater;

    private Activity mActivity;
    private Context mContext;
    private ActionsHandler actionsHandler;

    /**
     * Callbacks for action bar events
     */
    public interface ActionsHandler {
        void onItemClicked(ActionBarItem item);

        void onItemActionClicked(ActionBarItem item);

        void onActionClicked();

        void onReset();
    }

    public enum Mode {
        NORMAL, INPUT
    }

    public ActionBarView(Context context) {
        super(context);
        init(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The layout has to be inflated before the views are looked up, and the items inflater has to
     * exist before setupUI, which in NORMAL mode hands it the item list.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        initValues(attrs);
        inflate(mContext, R.layout.view_action_bar, this);
        tvName = findViewById(R.id.tv_action_name);
        ivIcon = findViewById(R.id.iv_action_icon);
        nameHolder = findViewById(R.id.action_name_holder);
        actionsContainer = findViewById(R.id.actions_container);
        actionsScrollView = findViewById(R.id.action_scroll);
        ivActionIcon = findViewById(R.id.iv_action_bar_action);
        etInput = findViewById(R.id.et_action_bar_input);

        if (actionBarItems == null) actionBarItems = new ArrayList<>();
        if (actionBarItemsInflater == null) {
            actionBarItemsInflater = new ActionBarItemInflater(this.mContext,
                    LayoutInflater.from(mContext),
                    actionsContainer,
                    new ActionBarItemInflater.ActionsHandler() {
                        @Override
                        public void onItemClick(ActionBarItem item) {
                            // A handler set on the item itself takes precedence over the bar-wide
                            // handler; with neither, the click is ignored.
                            if (item.actionHandler != null) {
                                item.actionHandler.onItemClicked(item);
                            } else if (actionsHandler != null) {
                                actionsHandler.onItemClicked(item);
                            }
                        }

                        @Override
                        public void onItemActionClick(ActionBarItem item) {
                            if (item.actionHandler != null) {
                                item.actionHandler.onItemActionClicked(item);
                            } else if (actionsHandler != null) {
                                actionsHandler.onItemActionClicked(item);
                            }
                        }
                    });
        }
        if (mMode == null) mMode = Mode.NORMAL;
        setupUI();
        setupActions();
    }

    /**
     * Map ui values and actions
     */
    private void setupUI() {
        setActionName(actionName);
        setActionIcon(actionIcon);
        setActionBarActionIcon(actionBarActionIcon);

        // Listeners set for INPUT mode stay attached after switching back to NORMAL, since the
        // NORMAL branch only hides the input and re-inflates the items.
        switch (mMode) {
            case INPUT:
                etInput.setImeOptions(getImeOption());

                //Handler for click on action scroll. Click on scroll should display input in order to begin searching
                actionsScrollView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInput(null);
                    }
                });
                //Handler for click on the name holder
                // If action is currently showing items then hide items and show input
                // If action is showing input then clear items and hide input
                nameHolder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (etInput.getVisibility() == VISIBLE) {
                            clearAll();
                        } else {
                            displayInput(null);
                        }
                    }
                });
                break;
            case NORMAL:
            default:
                etInput.setVisibility(GONE);
                // This rebuilds every row from actionBarItems, so calling setMode or setImeOption
                // in NORMAL mode redraws the whole list.
                setActionItems(actionBarItems);
                break;
        }
    }

    /**
     * Set click listeners for actions
     */
    private void setupActions() {
        ivActionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsHandler != null) {
                    actionsHandler.onActionClicked();
                }
            }
        });
    }

    /**
     * Set action bar mode
     *
     * @param mode Mode enum
     */
    public void setMode(Mode mode) {
        mMode = mode;
        setupUI();
    }

    /**
     * Set action bar name
     *
     * @param actionName text to be displayed in action bar
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
        if (!TextUtils.isEmpty(actionName)) {
            tvName.setVisibility(VISIBLE);
            tvName.setText(actionName);
        } else {
            tvName.setVisibility(GONE);
        }
    }

    /**
     * Set icon for action bar
     *
     * @param actionIcon Drawable representation of the action icon
     */
    public void setActionIcon(Drawable actionIcon) {
        this.actionIcon = actionIcon;

        if (actionIcon != null) {
            ivIcon.setImageDrawable(actionIcon);
            ivIcon.setVisibility(VISIBLE);
        } else {
            ivIcon.setVisibility(GONE);
        }
    }

    /**
     * Set Icon for action menu
     *
     * @param icon Drawable representation of the icon
     */
    public void setActionBarActionIcon(Drawable icon) {
        actionBarActionIcon = icon;
        if (actionBarActionIcon == null) {
            ivActionIcon.setVisibility(GONE);
        } else {
            ivActionIcon.setImageDrawable(icon);
            ivActionIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Initialise action bar items
     *
     * @param actionBarItems list of @ActionBarItem items
     */
    public void setActionItems(ArrayList<ActionBarItem> actionBarItems) {
        // The view and the inflater share this one list, so later changes made through either side
        // show up in both.
        this.actionBarItems = actionBarItems;
        actionBarItemsInflater.items = actionBarItems;
        actionBarItemsInflater.inflate();
    }

    public void setImeOption(int option) {
        imeOption = option;
        // The IME option is applied only in INPUT mode; in NORMAL mode this call just re-inflates
        // the items.
        setupUI();
    }

    public int getImeOption() {
        return imeOption;
    }

    public void addActionItem(ActionBarItem item) {
        if (actionBarItemsInflater == null) return;
        if (actionBarItems == null) actionBarItems = new ArrayList<>();
        // Because the list is shared with the inflater, this remove and add is repeated inside
        // addItem; the second pair leaves the list the same, with the item once, at the end.
        actionBarItems.remove(item);
        actionBarItems.add(item);
        View itemView = actionBarItemsInflater.addItem(item);
        if (itemView != null) UIUtils.scrollToItem(itemView);
    }

    public void setActionItem(ActionBarItem item) {
        if (actionBarItemsInflater == null) return;
        if (actionBarItems == null) return;

        // Clears all current items and closes the input, so afterwards the bar shows only the
        // given item.
        clearAll();

        addActionItem(item);
    }

    public void removeActionItem(ActionBarItem item) {
        if (actionBarItemsInflater == null) return;
        if (actionBarItems == null) return;
        actionBarItemsInflater.removeItem(item);
        // Removing from the inflater list also removes from actionBarItems, since both fields hold
        // the same list.
        actionBarItemsInflater.items.remove(item);
    }

    public void updateActionItem(ActionBarItem item) {
        // updateItem does the same lookup and also inflates when no row is found; this path goes
        // through addItem, which also appends the item to the list.
        View itemView = UIUtils.getViewByTag(item.id, actionsContainer);
        if (itemView == null) {
            actionBarItemsInflater.addItem(item);
        } else {
            actionBarItemsInflater.updateItem(item);
        }
    }

    /**
     * Remove from action container all items from items list.
     * This method is also closing the input field
     */
    public void clearAll() {
        // Only views for listed items are removed, by their id tag; the shared list is then
        // emptied.
        for (ActionBarItem actionBarItem : actionBarItems) {
            actionBarItemsInflater.removeItem(actionBarItem);
        }
        actionBarItemsInflater.items.clear();
        closeInputField();
    }

    /**
     * Display the input field inside Action Bar
     *
     * @param text text which will be set as text for input field default
     */
    public void displayInput(String text) {
        actionsScrollView.setVisibility(GONE);
        if (ivActionIcon != null) ivActionIcon.setVisibility(GONE);
        etInput.setVisibility(VISIBLE);
        // The text is cleared and then appended, so the cursor ends up after the given text.
        etInput.setText("");
        if (!TextUtils.isEmpty(text)) {
            etInput.append(text);
        }
        etInput.requestFocusFromTouch();
        UIUtils.openKeyboard(mContext, etInput);
    }

    /**
     * Close the input field
     */
    public void closeInputField() {
        etInput.setVisibility(GONE);
        if (ivActionIcon != null) ivActionIcon.setVisibility(VISIBLE);
        actionsScrollView.setVisibility(VISIBLE);
        // The keyboard is hidden only after attachActivity has been called.
        if (mActivity != null) UIUtils.hideKeyboard(mActivity);
    }

    /**
     * Attach parent activity in order to allow the action bar to close keyboard after input field is hidden
     *
     * @param activity parent activity
     */
    public void attachActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Return input field from action bar
     *
     * @return AppCompatAutoCompleteTextView
     */
    public AppCompatAutoCompleteTextView getInputField() {
        return etInput;
    }

    public void setActionsHandler(ActionsHandler handler) {
        actionsHandler = handler;
    }

    /**
     * Returns item names in list order, skipping names equal to any of the exceptions; with no
     * items the array is empty.
     */
    public String[] getValues(String... exceptions) {
        List<String> exceptionsList = Arrays.asList(exceptions);
        List<String> names = new ArrayList<>();
        for (ActionBarItem item : actionBarItems) {
            if (!exceptionsList.contains(item.name)) {
                names.add(item.name);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Returns null when every name is excluded or the list is empty.
     */
    public String getValue(String... exceptions) {
        String[] values = getValues(exceptions);
        if (values.length > 0) return values[0];
        return null;
    }

    private void initValues(AttributeSet attrs) {
    }
}
