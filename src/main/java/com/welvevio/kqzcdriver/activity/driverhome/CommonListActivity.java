/*
 * Shows one of two numbered question lists, picked by the "type" intent extra (0 for the reward
 * rule questions, 1 for the FAQ questions), and opens a web page with the question and its answer
 * when a row is tapped. selectedType indexes both the titles array and the question and answer
 * arrays, so all three must stay aligned. initViews sets the title first and then fills the list.
 * items holds the unnumbered questions that onItemClick uses.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvevio.kqzcdriver.DriverConstants;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.TextListAdapter;

public class CommonListActivity extends SuperActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private int selectedType;
    private String[] items;
    /**
     * Indexed by selectedType, so index 0 must be the rule title and index 1 the FAQ title.
     */
    private String[] titles = {"奖惩规则", "常见问题"};

    private void initScreenMetrics() {
        initBackButton();
        // A type other than 0 or 1 sets no title, and onDownloadFailed then leaves items null, so
        // the list gets no adapter.
        switch (selectedType) {
            case 0:
                showTitle(titles[selectedType]);
                break;
            case 1:
                showTitle(titles[selectedType]);
                break;
        }
    }

    private void onDownloadFailed() {
        listView = (ListView) findViewById(R.id.listView);
        switch (selectedType) {
            case 0:
                items = DriverConstants.rewardRuleQuestions;
                break;
            case 1:
                items = DriverConstants.faqQuestions;
                break;
        }
        if (items != null) {
            String[] numberedItems = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                // Numbering starts at 1 for display only, so the first question "Q" becomes "1.Q",
                // while items keeps the original text.
                numberedItems[i] = ((i + 1) + "." + items[i]);
            }
            listView.setAdapter(new TextListAdapter(this, numberedItems, 1));
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        // The type defaults to 0, the rule list, when the extra is absent.
        selectedType = getIntent().getIntExtra("type", 0);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent == listView) {
            String content;
            switch (selectedType) {
                case 0:
                    // The position indexes both the question array and the answer array, so each
                    // answers array must have at least as many entries as its questions; the HTML
                    // line break puts the answer under the question.
                    content = items[position] + "<br>" + DriverConstants.rewardRuleAnswers[position];
                    openWebContent(titles[selectedType], content, "");
                    break;
                case 1:
                    content = items[position] + "<br>" + DriverConstants.faqAnswers[position];
                    openWebContent(titles[selectedType], content, "");
                    break;
            }
        }
    }
}
