/*
 * Provides a row of editor buttons from a fixed layout and shows only those a caller supplies
 * listeners for. setEditorMenu walks a list of maps from a button key to its click listener, makes
 * each recognized button visible and attaches the listener. The previous and next keys also reveal
 * a spacer view. The button fields are only set in onFinishInflate, so setEditorMenu must run
 * after inflation.
 */
package com.mellebex.xiaomi.Photoprint.Activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellebex.xiaomi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditorMenu extends LinearLayout {
    private ImageView previous;
    private ImageView empty1;
    private ImageView change;
    private ImageView adapt;
    private ImageView turn;
    private ImageView delete;
    private ImageView empty2;
    private ImageView next;


    /**
     * Inflates the menu's children directly into this layout.
     */
    public EditorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.editor_menu_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        // Before this runs every button field is null, so an earlier setEditorMenu call would
        // throw NullPointerException.
        super.onFinishInflate();
        previous = findViewById(R.id.iv_editor_menu_previous);
        empty1 = findViewById(R.id.view_editor_menu_empty1);
        change = findViewById(R.id.iv_editor_menu_change);
        adapt = findViewById(R.id.iv_editor_menu_adapt);
        turn = findViewById(R.id.iv_editor_menu_turn);
        delete = findViewById(R.id.iv_editor_menu_delete);
        empty2 = findViewById(R.id.view_editor_menu_empty2);
        next = findViewById(R.id.iv_editor_menu_next);
    }

    /**
     * Only ever makes buttons visible; a later call with a shorter list leaves earlier buttons
     * shown with their old listeners.
     */
    public void setEditorMenu(ArrayList<HashMap> menuItemList) {
        for (int i = 0; i < menuItemList.size(); i++) {
            // Each map is expected to hold one entry; with several, only the last one HashMap
            // iterates is used, and an empty map leaves the key "", which matches no case.
            HashMap<String, View.OnClickListener> menuItemMap = menuItemList.get(i);
            String key = "";
            OnClickListener value = null;
            for (Map.Entry<String, View.OnClickListener> entry : menuItemMap.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
            }

            // Unknown keys change nothing; a null key in the map makes this switch throw
            // NullPointerException.
            switch (key) {
                case "previous":
                    previous.setVisibility(VISIBLE);
                    previous.setOnClickListener(value);
                    // Previous and next each reveal the spacer beside them, so a spacer shows only
                    // when its neighbouring button does.
                    empty1.setVisibility(VISIBLE);
                    break;
                case "change":
                    change.setVisibility(VISIBLE);
                    change.setOnClickListener(value);
                    break;
                case "adapt":
                    adapt.setVisibility(VISIBLE);
                    adapt.setOnClickListener(value);
                    break;
                case "turn":
                    turn.setVisibility(VISIBLE);
                    turn.setOnClickListener(value);
                    break;
                case "delete":
                    delete.setVisibility(VISIBLE);
                    delete.setOnClickListener(value);
                    break;
                case "next":
                    next.setVisibility(VISIBLE);
                    next.setOnClickListener(value);
                    empty2.setVisibility(VISIBLE);
                    break;

            }
        }
    }
}
