/*
 * Builds two custom dialogs: a confirm or cancel prompt and a picker for bound bank cards. The
 * picker writes the chosen card number into a given EditText, notifies a callback and stores the
 * chosen position in static state. The next picker passes that position into its adapter.
 * MyAdapter shows each card as its bank name and last four digits.
 */
package com.elvarex.partner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.partner.R;
import com.elvarex.partner.activity.BindingCardActivity;
import com.elvarex.partner.bean.CardBindingBean;

import java.util.List;

public class UIUtils {
    /**
     * Shared by both dialog methods. Each call replaces it, and it is used only to create that
     * call's dialog.
     */
    static AlertDialog.Builder dialog;

    /**
     * Last picked card position, starting at 0. It survives between picker dialogs because it is
     * static.
     */
    private static int statusWhich = 0;
    static String msg = "";

    /**
     * Receives AlertDialog.BUTTON_POSITIVE when the confirm area is tapped.
     */
    public interface SelectCallBack {
        void onSelectItem(int position);
    }

    /**
     * Receives the list position of the card the user picked.
     */
    public interface SelectCardCallBack {
        void onSelectItem(int position);
    }

    /**
     * Shows the reminder and message in a custom layout. The sure area notifies the callback and
     * then dismisses; the cancel area only dismisses.
     */
    public static void showExitSystemDialog(final Context context, String reminder, String message, final SelectCallBack selectCallBack) {
        dialog = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = dialog.create();
        View view = View.inflate(context, R.layout.dialog_cancle_ticket, null);
        RelativeLayout rl_sure = (RelativeLayout) view.findViewById(R.id.rl_sure);
        rl_sure.setClickable(true);
        RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        rl_cancel.setClickable(true);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        TextView tv_reminder = (TextView) view.findViewById(R.id.tv_reminder);
        tv_reminder.setText(reminder);
        rl_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is caught only when sure is tapped, and it throws before the
                // dismiss call is reached.
                if (selectCallBack != null) {
                    selectCallBack.onSelectItem(AlertDialog.BUTTON_POSITIVE);
                } else {
                    throw new RuntimeException(
                            "multichoice callback can't be null !");
                }
                alertDialog.dismiss();
            }
        });
        rl_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Zero spacing lets the inflated layout fill the dialog body.
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }


    /**
     * The add-new-card row starts BindingCardActivity but leaves this dialog open.
     */
    public static void showSelectDialog(final Context context, final EditText tv_condition, final List<CardBindingBean.Card> card, final SelectCardCallBack selectCallBack) {
        dialog = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = dialog.create();
        View view = View.inflate(context, R.layout.dialog_card_select, null);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_dialog_add_new_card);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindingCardActivity.class);
                context.startActivity(intent);
            }
        });
        final ListView lv_mutiplite = (ListView) view.findViewById(R.id.lv_dialog_selct_card);
        // A null or empty list shows the no-card placeholder and hides the list, so no item
        // listener is attached and the callback can never fire.
        if (card == null || card.size() == 0) {
            ((RelativeLayout) view.findViewById(R.id.rl_dialog_no_card)).setVisibility(View.VISIBLE);
            lv_mutiplite.setVisibility(View.GONE);
        } else {
            // MyAdapter is a non-static inner class, so it needs an enclosing UIUtils instance,
            // which is created here only for that.
            final MyAdapter myAdapter = new UIUtils().new MyAdapter(card, context, statusWhich);
            lv_mutiplite.setAdapter(myAdapter);
            lv_mutiplite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // The field gets the full card number, not the four-digit tail the rows show.
                    tv_condition.setText(card.get(which).card_number);
                    if (selectCallBack != null) {
                        selectCallBack.onSelectItem(which);
                    }
                    // Saved before dismissing so the next showSelectDialog call hands this
                    // position to its new adapter.
                    statusWhich = which;
                    myAdapter.setMySelection(which);
                    myAdapter.notifyDataSetChanged();
                    lv_mutiplite.setAdapter(myAdapter);
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * Renders a card list, one freshly inflated row per position. The index field holds the
     * selection, set from the constructor and by setMySelection.
     */
    class MyAdapter extends BaseAdapter {
        List<CardBindingBean.Card> card;
        int index;
        Context context;

        public MyAdapter(List<CardBindingBean.Card> card, Context context, int statusWhich) {
            this.card = card;
            this.context = context;
            this.index = statusWhich;
        }

        @Override
        public int getCount() {
            return card.size();
        }


        public void setMySelection(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return card.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every row is inflated again on each call.
            View view = View.inflate(context, R.layout.binding_card_item, null);
            TextView tv_multiplite_choice = (TextView) view.findViewById(R.id.tv_item_card_bank);
            TextView cardTail = (TextView) view.findViewById(R.id.tv_item_card_tail);
            // Numbers that are null or shorter than four characters show failure text in place of
            // a tail and the bank name.
            if(card.get(position).card_number == null || card.get(position).card_number.length() < 4){
                cardTail.setText("尾号: 查询失败");
                tv_multiplite_choice.setText("查询失败");
            }else{
                // Takes the last four characters: for "12345678", substring(4, 8) gives "5678".
                String tail = card.get(position).card_number.substring(card.get(position).card_number.length() - 4, card.get(position).card_number.length());
                cardTail.setText("尾号：" + tail);
                tv_multiplite_choice.setText(card.get(position).bank_name);
            }
            return view;
        }
    }
}
