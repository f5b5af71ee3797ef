/*
 * Shows a full-screen list of countries grouped under section headers and returns the one the user
 * taps to the calling activity. The activity closes at once unless the active session has a
 * pending request. Each country is passed to the adapter as a semicolon-joined string that getView
 * splits back apart. A tapped country goes back in the result extras as a serialized CountryCode
 * under "countryCode".
 */
package com.solnonia.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonia.login.adapter.CountryCodeAdapter;
import com.solnonia.login.constant.CountryCode;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.LoginUtils;

import java.util.List;

public class CountryCodeActivity extends Activity {

    /**
     * View id given to the toolbar so that the list can be placed below it.
     */
    private int toolBarId = 4;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LoginUtils.getScreenOrientation(this));
        // Without a pending request in the active session, the activity finishes before any view
        // is built.
        if(TWMSession.getActiveSession().getPendingARequest() == null) {
            finish();
            return;
        }
        this.initView();
    }

    private void initView() {
        // This has to run before setContentView at the end of this method, or the framework
        // rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //content view
        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(lp);

        //toolbar view
        View toolbarview = Translator.createToolBarView(this, "選擇國家", toolBarId);
        rl.addView(toolbarview);

        //body view

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Places the list under the toolbar, which was created with toolBarId as its view id.
        rlp.addRule(RelativeLayout.BELOW, toolBarId);

        final List<CountryCode> codes = CountryCode.getCountryCodes(true);
        listView = new ListView(this);
        listView.setLayoutParams(rlp);
        // The anonymous adapter builds its own rows in code; mData holds the strings added in the
        // loop below.
        CountryCodeAdapter adapter = new CountryCodeAdapter(this) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                String data = null;
                // view type 0: country row, 1: section header
                int viewType = this.getItemViewType(position);
                // A new row is built only when there is no view to reuse; its holder is stored in
                // the tag so a recycled view can be refilled without building it again.
                if(convertView == null) {
                    holder = new ViewHolder();
                    RelativeLayout relativeLayout = new RelativeLayout(CountryCodeActivity.this);
                    if(viewType == 1) {
                        //setMargins(int left, int top, int right, int bottom)
                        RelativeLayout.LayoutParams leftlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        leftlp.setMargins(Translator.dptopx(10), 0, 0, 0);
                        TextView leftTextView = new TextView(CountryCodeActivity.this);
                        leftTextView.setTextColor(Color.BLACK);
                        leftTextView.setLayoutParams(leftlp);
                        relativeLayout.addView(leftTextView);
                        relativeLayout.setBackgroundColor(Color.parseColor("#D1D1E0"));

                        holder.leftTextView = leftTextView;
                        holder.leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        holder.leftTextView.setGravity(Gravity.CENTER_VERTICAL);
                        convertView = relativeLayout;
                    } else if(viewType == 0) {
                        //setMargins(int left, int top, int right, int bottom)
                        RelativeLayout.LayoutParams leftlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Country rows hold two full-width text views stacked in one
                        // RelativeLayout: the left one is indented from the left edge, and the
                        // right one is inset from the right and aligns its text right.
                        leftlp.addRule(RelativeLayout.ALIGN_RIGHT);
                        leftlp.setMargins(Translator.dptopx(16), 0, 0, 0);

                        RelativeLayout.LayoutParams rightlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rightlp.addRule(RelativeLayout.ALIGN_RIGHT);
                        rightlp.setMargins(0, 0, Translator.dptopx(16), 0);

                        TextView leftTextView = new TextView(CountryCodeActivity.this);
                        leftTextView.setTextColor(Color.BLACK);
                        leftTextView.setLayoutParams(leftlp);
                        leftTextView.setMinimumHeight(Translator.dptopx(36));

                        TextView rightTextView = new TextView(CountryCodeActivity.this);
                        rightTextView.setTextColor(Color.BLACK);
                        rightTextView.setLayoutParams(rightlp);
                        rightTextView.setMinimumHeight(Translator.dptopx(36));


                        holder.leftTextView = leftTextView;
                        holder.leftTextView.setGravity(Gravity.CENTER_VERTICAL);
                        holder.leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        holder.rightTextView = rightTextView;
                        holder.rightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        relativeLayout.addView(leftTextView);
                        relativeLayout.addView(rightTextView);
                        convertView = relativeLayout;
                    }
                    convertView.setTag(holder);
                } else {
                    // A recycled view's holder is read back from its tag; which text fields it has
                    // depends on the row type it was first built for.
                    holder = (ViewHolder) convertView.getTag();
                }

                if(viewType == 1) {
                    String dateS = mData.get(position);
                    holder.leftTextView.setText(dateS);
                } else if(viewType == 0) {
                    data = mData.get(position);
                    //short code, name, dial code
                    String items[] = data.split(";");
                    holder.leftTextView.setText(items[0] + ":" + items[1]);
                    holder.rightTextView.setText(items[2]);
                }
                return convertView;
            }
        };

        // One adapter item is added for each COUNTRY or CATEGORY entry, in list order. That order
        // lets the click handler look up the same position in codes.
        for(CountryCode code : codes) {
            if(code.getType() == CountryCode.Type.COUNTRY) {
                adapter.addItem(code.getShortCode() + ";" + code.getName() + ";" + code.getDialCode());
            } else if(code.getType() == CountryCode.Type.CATEGORY) {
                adapter.addSectionHeaderItem(code.getName());
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes straight into codes, so it depends on the adapter
                // items being in the same order as that list.
                CountryCode code = codes.get(position);
                // Taps on section headers are ignored and the activity stays open.
                if(code.getType() == CountryCode.Type.CATEGORY) return;

                Bundle bundle = new Bundle();
                bundle.putSerializable("countryCode", code);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result code is set to the COUNTRY_CODE request code value, and the extras
                // carry the chosen country.
                setResult(RequestCode.COUNTRY_CODE.getRequestCode(), intent);
                finish();
            }
        });
        rl.addView(listView);

        setContentView(rl);
    }

    /**
     * This and the lifecycle overrides that follow only call the superclass method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
