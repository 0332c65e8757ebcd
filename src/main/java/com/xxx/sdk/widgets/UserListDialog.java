/*
 * Lists saved logged-in accounts in a dialog fragment and lets the user pick one or delete
 * entries. The users field is shared by the adapter and both click handlers. The adapter renders
 * it, and a row tap reports that user and closes the dialog. A delete tap removes the user through
 * DataManager, reloads the field and reports null. A header button toggles isRemoveMode, and the
 * adapter then rebuilds every row so the delete buttons appear or disappear.
 */
package com.xxx.sdk.widgets;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

import java.util.List;

public class UserListDialog extends DialogFragment {

    /**
     * Read by the adapter on each bind, so replacing the reference and invalidating the adapter is
     * enough to show a new list.
     */
    private List<SimpleUser> users;
    private UserAccountChangedListener changeListener;

    private ListView listView;
    private UserListAdapter listAdapter;
    /**
     * When true, rows show their delete button and drop the username's left padding.
     */
    private boolean isRemoveMode = false;

    /**
     * Shared by every row's delete button. The row position comes from the button's tag, which
     * getView refreshes on each bind because rows are recycled.
     */
    private View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SimpleUser user = users.get(position);
            DataManager.getInstance().removeLoginedUser(UserListDialog.this.getActivity(), user);
            // Reloads from storage rather than editing the local list, so the displayed list
            // matches what DataManager now holds.
            users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(UserListDialog.this.getActivity());
            listAdapter.notifyDataSetInvalidated();
            if (changeListener != null) {
                // Null tells the listener that an account was removed rather than selected.
                changeListener.onUserChanged(null);
            }
        }
    };

    /**
     * Used when the system recreates the fragment. users is then reloaded in onCreateView, but
     * changeListener stays null, so selections and removals are not reported.
     */
    public UserListDialog() {
    }

    public UserListDialog(List<SimpleUser> users, UserAccountChangedListener changeListener) {
        this.users = users;
        this.changeListener = changeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content view is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(ResourceUtils.getResourceID(this.getActivity(), "R.layout.x_userslist_dialog"), container);
        final Button removeButton = (Button) root.findViewById(ResourceUtils.getResourceID(this.getActivity(), "R.id.x_userlist_remove"));
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap flips the mode and swaps the button background between the normal
                    // and pressed drawables. Invalidating the adapter then redraws every row for
                    // the new mode.
                    if (isRemoveMode) {
                        isRemoveMode = false;
                        removeButton.setBackgroundResource(ResourceUtils.getResourceID(UserListDialog.this.getActivity(),
                                "R.drawable.x_userlist_remove"));
                    } else {
                        isRemoveMode = true;
                        removeButton.setBackgroundResource(ResourceUtils.getResourceID(UserListDialog.this.getActivity(),
                                "R.drawable.x_userlist_remove_pressed"));
                    }
                    listAdapter.notifyDataSetInvalidated();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (users == null) {
            // recreated by the system with the no-argument constructor: the saved users again
            users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this.getActivity());
        }
        listView = (ListView) root.findViewById(ResourceUtils.getResourceID(this.getActivity(), "R.id.x_userlist"));
        listAdapter = new UserListAdapter(this.getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleUser user = users.get(position);
                // The user is read from the list before dismissing. dismissAllowingStateLoss does
                // not throw if the activity state was already saved.
                dismissAllowingStateLoss();
                if (changeListener != null) {
                    changeListener.onUserChanged(user);
                }
            }
        });
        return root;
    }

    /**
     * Adapts the fragment's users field without holding a copy, so count and items reflect
     * whatever list the field currently points to.
     */
    class UserListAdapter extends BaseAdapter {

        private Context context;

        public UserListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates through the application context from SdkManager, while resource ids
                // come from the activity context passed in.
                LayoutInflater inflater = (LayoutInflater) SdkManager.getInstance().getApplication()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(ResourceUtils.getResourceID(context, "R.layout.x_userslist_item"), null);
                holder = new ViewHolder();
                holder.userName = (TextView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.x_username"));
                holder.deleteButton = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.x_del_button"));
                holder.checkIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.x_curr_user_check"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SimpleUser item = users.get(position);
            holder.userName.setText(item.getUsername());
            if (item.isCurrSelected()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the check icon's space so usernames stay aligned, while the
                // delete button uses GONE and frees its space.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            // Tag and listener are set on every bind, since a recycled view may have held a
            // different position.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(onRemoveClickListener);
            if (isRemoveMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The username starts flush when the delete button is shown and is indented 9 dp
                // when it is hidden.
                holder.userName.setPadding(DimenUtils.dp2px(context.getResources(), 0.0F), 0, 0, 0);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.userName.setPadding(DimenUtils.dp2px(context.getResources(), 9.0F), 0, 0, 0);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView userName;
            public ImageView deleteButton;
            public ImageView checkIcon;
        }
    }

    public interface UserAccountChangedListener {
        void onUserChanged(SimpleUser user);
    }
}
