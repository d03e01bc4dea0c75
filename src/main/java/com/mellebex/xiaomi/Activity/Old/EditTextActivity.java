/*
 * Lets the user retype each text box of the page passed in the "page" extra, then returns the
 * edited page. onCreate builds one EditText per Textbox in list order and keeps them in editTexts,
 * so position i in editTexts matches position i in the page's text box list. onClick relies on
 * that pairing when it copies the texts back on finish.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;

import java.util.ArrayList;

/**
 * 编辑一页的文字：每个文字框一个输入框。确定后把改好的页放在结果的 "page" 里返回（RESULT_OK），
 * 返回键不保存。
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener {
    private Page page;
    private final ArrayList<EditText> editTexts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        page = (Page) getIntent().getSerializableExtra("page");
        LinearLayout textBoxes = (LinearLayout) findViewById(R.id.ll_text_boxes);
        // An empty text box list shows no fields, and finish then returns the page unchanged.
        for (Textbox textbox : page.getTextbox_list()) {
            EditText editText = new EditText(this);
            editText.setHint(R.string.edit_text_hint);
            editText.setText(textbox.getContent());
            textBoxes.addView(editText);
            editTexts.add(editText);
        }
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                for (int i = 0; i < editTexts.size(); i++) {
                    page.getTextbox_list().get(i).setContent(editTexts.get(i).getText().toString());
                }
                Intent data = new Intent();
                data.putExtra("page", page);
                setResult(RESULT_OK, data);
                finish();
                break;
            // Leaves without setResult, so the caller gets RESULT_CANCELED and no "page".
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
