/*
 * A single BaseAdapter serves three lists, and the constructor used fixes kind and the owner that
 * both holds the data and receives clicks. Kind 0 shows ActivityChat messages, kind 1 shows
 * ActivityLogin's saved servers plus a trailing add row, and kind 2 shows UserEditDialog
 * permission rows. getCount and getView read the owner's lists directly on every call, so the
 * owner must call notifyDataSetChanged after changing them. getItem always returns null and
 * getItemId always 0, so rows carry what they stand for in view tags instead.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevex.cims.ActivityChat;
import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

public final class MultiListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;
    private final int kind;

    public MultiListAdapter(ActivityChat listener, ActivityChat c) {
        kind = 0;
        this.listener = listener;
        inflater = LayoutInflater.from(c);
    }

    public MultiListAdapter(ActivityLogin listener, ActivityLogin c) {
        kind = 1;
        this.listener = listener;
        inflater = LayoutInflater.from(c);
    }

    /**
     * Views are inflated with the activity, while data and clicks go through the dialog.
     */
    public MultiListAdapter(UserEditDialog listener, ActivityUser a) {
        kind = 2;
        this.listener = listener;
        inflater = LayoutInflater.from(a);
    }

    @Override
    public int getCount() {
        switch (kind) {
            case 0:
                return ((ActivityChat) listener).messages.size();
            case 1:
                // The extra row past the saved servers is the add row built at the end of getView.
                return ((ActivityLogin) listener).savedServers.size() + 1;
            default:
                return ((UserEditDialog) listener).cidTexts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (kind) {
            case 0:
                return null;
            case 1:
                return null;
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        switch (kind) {
            case 0:
                return 0;
            case 1:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        switch (kind) {
            case 0: {
                ActivityChat a = (ActivityChat) this.listener;
                // A null entry binds nothing, and convertView is returned unchanged, which may be
                // null.
                ChatMessage message = (ChatMessage) a.messages.get(position);
                if (message != null) {
                    if (v == null) {
                        v = inflater.inflate(R.layout.list_item_chat, null);
                    }
                    TextView timeView = v.findViewById(R.id.time);
                    TextView bodyView;
                    // A message whose senderId differs from chatUid uses the right bubble, and one
                    // equal to chatUid uses the left. Both bubbles are in one layout, so a
                    // recycled view suits either side once the visibility is switched.
                    if (message.senderId != a.chatUid) {
                        v.findViewById(R.id.left).setVisibility(View.GONE);
                        v.findViewById(R.id.right).setVisibility(View.VISIBLE);
                        bodyView = v.findViewById(R.id.rightBody);
                    } else {
                        v.findViewById(R.id.left).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.right).setVisibility(View.GONE);
                        bodyView = v.findViewById(R.id.leftBody);
                    }
                    // A time of 0 or less hides the timestamp. Otherwise timeText is shown exactly
                    // as stored, with no formatting here.
                    if (message.time > 0) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(message.timeText);
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                    bodyView.setText(message.content);
                }
            }
            break;
            case 1: {
                ActivityLogin a = (ActivityLogin) this.listener;
                if (position < a.savedServers.size()) {
                    // Recycled views may come from either row type. A view whose id is add is not
                    // reused for a server row, and below, a non-add view is not reused for the add
                    // row. This depends on only the add layout's root having the id add.
                    if (v == null || v.getId() == R.id.add) {
                        v = inflater.inflate(R.layout.list_item_server, null);
                    }
                    if (v != null) {
                        String text = a.savedServers.get(position);
                        ImageView view = v.findViewById(R.id.icon);
                        if (text.startsWith("https://")) {
                            text = text.substring(8);
                            view.setImageResource(R.drawable.ic_shield_check);
                            view.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(a.rootActivity, R.color.btn_green_normal)));
                        } else if (text.startsWith("http://")) {
                            text = text.substring(7);
                            view.setImageResource(R.drawable.ic_shield_exclamation);
                            view.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(a.rootActivity, R.color.btn_red_normal)));
                        } else {
                            view.setImageResource(R.drawable.ic_shield_exclamation);
                            view.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(a.rootActivity, R.color.btn_red_normal)));
                        }
                        TextView header = v.findViewById(R.id.text);
                        header.setText(text);
                        View buttonView = v.findViewById(R.id.btnDelete);
                        // The position is stored as the delete button's tag before ActivityLogin
                        // is set as its click listener. It is rewritten on every bind because
                        // views are recycled.
                        buttonView.setTag(position);
                        buttonView.setOnClickListener(a);
                    }
                } else {
                    if (v == null || v.getId() != R.id.add) {
                        v = inflater.inflate(R.layout.list_item_server_add, null);
                    }
                }
            }
            break;
            default: {
                if (v == null) {
                    v = inflater.inflate(R.layout.dialog_user_power, null);
                }
                UserEditDialog dialog = (UserEditDialog) this.listener;
                // roleTexts and cidTexts are read at the same position. getCount follows cidTexts,
                // so roleTexts needs at least as many entries, and they must be Long to unbox
                // here.
                long rp = (long) dialog.roleTexts.get(position);
                String text = (String) dialog.cidTexts.get(position);
                TextView header = v.findViewById(R.id.text);
                header.setText(text);
                // The row shows as selected when the bit is set in either the user's own power or
                // the role's power.
                header.setSelected((dialog.power & rp) != 0 || (dialog.rolePower & rp) != 0);
                boolean enabled = false;
                // A row is enabled only when all of these hold: the dialog can edit the community
                // or manage, the bit is set in userId, the role does not already grant it, and rp
                // is neither 0 nor 2147483648. For example, rp 4 with userId 6 and rolePower 0 is
                // enabled, but rolePower 4 disables it.
                if ((dialog.canEditCommunity || dialog.canManage)) {
                    if (0 != (dialog.userId & rp)
                            && (dialog.rolePower & rp) <= 0) {//用户授权只有非角色授权才可以
                        if (rp != 2147483648L && rp != 0) {
                            enabled = true;
                        }
                    }
                }
                v.setEnabled(enabled);
                // The tag holds the permission bit itself, so a click on the row carries which bit
                // it stands for.
                v.setTag(rp);
            }
            break;

        }
        return v;
    }

}
