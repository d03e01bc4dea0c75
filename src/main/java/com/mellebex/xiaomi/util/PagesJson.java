/*
 * Converts between the page model beans (Pages, Page, Front, Back, Textbox, Imagebox, Image,
 * Decoration, BookPages) and org.json objects in both directions, and builds those beans from the
 * app's ImageAction and ImagePage state. Parsing goes down from Pages through each Page's front
 * and back into the box arrays, and the getXxxJSON methods follow the same tree when writing.
 * trans and bookTrans call getFrontFromImageAction once per ImageAction, set the size, numbering
 * and template names, then pass the result to getPagesJSON or getBookPagesJSON. Most JSON and
 * runtime errors are printed and swallowed, so callers get partly filled results instead of
 * exceptions. The class has no fields, so calls do not affect each other.
 */
package com.mellebex.xiaomi.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.bean.Back;
import com.mellebex.xiaomi.common.bean.BookPages;
import com.mellebex.xiaomi.common.bean.ColorBox;
import com.mellebex.xiaomi.common.bean.Decoration;
import com.mellebex.xiaomi.common.bean.Front;
import com.mellebex.xiaomi.common.bean.Image;
import com.mellebex.xiaomi.common.bean.Imagebox;
import com.mellebex.xiaomi.common.bean.Page;
import com.mellebex.xiaomi.common.bean.Pages;
import com.mellebex.xiaomi.common.bean.Recycler;
import com.mellebex.xiaomi.common.bean.ShadingBoxList;
import com.mellebex.xiaomi.common.bean.Textbox;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesJson{
	/**
	 * 根据JSON到相应的Java类中
	 */
	public JSONArray getPageList(JSONObject pages){
			try {
				JSONArray pageList = pages.getJSONArray("pageList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
	}
	/**
	 * Reads the int "page" and the "page_list" array. Because the argument is a JSONArray, this
	 * calls the getPageList(JSONArray) overload. If "page" is missing, the exception skips the
	 * page_list step and the returned Pages has no page list set.
	 */
	public Pages getPagesObject(JSONObject pages){
		Pages p = new Pages();
		try {
			p.setPage(pages.getInt("page"));
			p.setPage_list(getPageList(pages.getJSONArray("page_list")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}
	/**
	 * Each element must have "count", "front" and "back". A JSONException on any element ends the
	 * whole loop, so the list keeps only the pages parsed before it. An empty array gives an empty
	 * list.
	 */
	public ArrayList<Page> getPageList(JSONArray pageObjectList) {
		ArrayList<Page> list = new ArrayList<Page>();
		if(pageObjectList.length() > 0)
			try {
				for(int i=0;i<pageObjectList.length();i++){
					JSONObject pageObj = pageObjectList.getJSONObject(i);
					Page p = new Page();
					p.setCount(pageObj.getInt("count"));
					p.setFront(getFront(pageObj.getJSONObject("front")));
					p.setBack(getBack(pageObj.getJSONObject("back")));
					list.add(p);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return list;
	}
	/**
	 * Scalar fields are read before the box arrays. Because one try covers every step, a missing
	 * key leaves all later fields unset. For example, with no "template_name" none of the five box
	 * lists are set on the returned Front.
	 */
	public Front getFront(JSONObject front){
		Front f = new Front();
		try {
			f.setNum(front.getString("num"));
			f.setWidth(front.getInt("width"));
			f.setHeight(front.getInt("height"));
			f.setType(front.getInt("type"));
			f.setBackground_color(front.getString("background_color"));
			f.setTemplate_name(front.getString("template_name"));
			f.setTextbox_list(getTextboxs(front.getJSONArray("textbox_list")));
			f.setImagebox_list(getImageboxs(front.getJSONArray("imagebox_list")));
			f.setDecoration_list(getDecorations(front.getJSONArray("decoration_list")));
			// Both arrays must be present. A missing key throws inside the try and leaves that
			// list unset on the Front.
			f.setShadingBoxList(getShadingBoxLists(front.getJSONArray("shadingbox_list")));
			f.setColorbox_list(getColorBoxLists(front.getJSONArray("colorbox_list")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
	/**
	 * Only "template_name" is read, so any other keys in the back object are ignored.
	 */
	public Back getBack(JSONObject back){
		Back b = new Back();
		try {
			b.setTemplate_name(back.getString("template_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	/**
	 * Every element must hold all twenty keys. Width, height, x and y are read as doubles, and the
	 * other numbers as ints. For "is_lock", org.json's getBoolean accepts a JSON boolean or the
	 * strings "true" and "false". The first bad element ends parsing, and the textboxes already
	 * built are kept.
	 */
	public ArrayList<Textbox> getTextboxs(JSONArray textboxsArray){
		ArrayList<Textbox> list = new ArrayList<Textbox>();
		if(textboxsArray.length() > 0)
		try {
			for(int i=0;i<textboxsArray.length();i++){
				JSONObject tt = textboxsArray.getJSONObject(i);
				Textbox textbox = new Textbox();
				textbox.setContent(tt.getString("content"));
				textbox.setPt(tt.getInt("pt"));
				textbox.setColor(tt.getString("color")); 
				textbox.setFont_id(tt.getString("font_id"));
				textbox.setMax_line(	tt.getInt("max_line"));
				textbox.setMax_length(	tt.getInt("max_length"));
				textbox.setAlign(tt.getString("align"));
				textbox.setSpace(tt.getInt("space"));
				textbox.setLeading(tt.getInt("leading"));
				textbox.setOpacity(tt.getInt("opacity")); 
				textbox.setIs_lock(tt.getBoolean("is_lock")); 
				textbox.setName(tt.getString("name"));
				textbox.setIndex(tt.getInt("index"));
				textbox.setWidth(tt.getDouble("width"));
				textbox.setHeight(tt.getDouble("height"));
				textbox.setX(tt.getDouble("x"));
				textbox.setY(tt.getDouble("y"));
				textbox.setRotation(tt.getInt("rotation"));
				textbox.setBorder_width(tt.getInt("border_width"));
				textbox.setBorder_color(tt.getString("border_color"));
				list.add(textbox);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}
	/**
	 * Each element needs a nested "image" object. Its x, y and width are read as ints, while the
	 * box's own x, y, width and height are doubles. Both objects are filled before the box is
	 * added, so a failure anywhere in an element leaves that element out.
	 */
	public ArrayList<Imagebox> getImageboxs(JSONArray imageboxsArray){
		ArrayList<Imagebox> list = new ArrayList<Imagebox>();
		if(imageboxsArray.length() > 0)
		try {
			for(int i = 0;i < imageboxsArray.length();i++){
				JSONObject obj =  imageboxsArray.getJSONObject(i);
				Imagebox imagebox = new Imagebox();
				Image image = new Image();
				JSONObject imageObj = obj.getJSONObject("image");
				image.setId(imageObj.getString("id"));
				image.setX(imageObj.getInt("x"));
				image.setY(imageObj.getInt("y"));
				image.setWidth(imageObj.getInt("width"));
				
				image.setFileName(imageObj.getString("fileName"));
				image.setOriginal(imageObj.getBoolean("isOriginal"));
				image.setOriginalWidth(imageObj.getInt("originalWidth"));
				image.setOriginalHeight(imageObj.getInt("originalHeight"));
				
				imagebox.setBorder_color(obj.getString("border_color"));
				imagebox.setBorder_width(obj.getInt("border_width"));
				imagebox.setBox_id(obj.getInt("box_id"));
				imagebox.setHeight(obj.getDouble("height"));
				imagebox.setImage(image);
				imagebox.setIndex(obj.getInt("index"));
				imagebox.setIs_lock(obj.getBoolean("is_lock"));
				imagebox.setName(obj.getString("name"));
				imagebox.setRotation(obj.getInt("rotation"));
				imagebox.setWidth(obj.getDouble("width"));
				imagebox.setX(obj.getDouble("x"));
				imagebox.setY(obj.getDouble("y"));
				list.add(imagebox);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Unlike textboxes, decoration geometry is read as ints. The lock flag is read from "locked",
	 * not "is_lock".
	 */
	public ArrayList<Decoration> getDecorations(JSONArray decorationsArray){
		ArrayList<Decoration> list = new ArrayList<Decoration>();
		if(decorationsArray.length() > 0)
		try {
			for(int i= 0;i <decorationsArray.length();i++){
				JSONObject decorationObj = decorationsArray.getJSONObject(i);
				Decoration decoration = new Decoration();
				
				decoration.setDecoration_id(decorationObj.getString("decoration_id"));
				decoration.setHeight(decorationObj.getInt("height"));
				decoration.setWidth(decorationObj.getInt("width"));
				decoration.setX(decorationObj.getInt("x"));
				decoration.setY(decorationObj.getInt("y"));
				decoration.setIndex(decorationObj.getInt("index"));
				decoration.setLocked(decorationObj.getBoolean("locked"));
				decoration.setName(decorationObj.getString("name"));
				decoration.setRotation(decorationObj.getInt("rotation"));
				decoration.setSrc(decorationObj.getString("src"));
				list.add(decoration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	public ArrayList<ShadingBoxList> getShadingBoxLists(JSONArray textboxsArray){
		ArrayList<ShadingBoxList> list = new ArrayList<ShadingBoxList>();
		
		return list;
	}
	public ArrayList<ColorBox> getColorBoxLists(JSONArray textboxsArray){
		ArrayList<ColorBox> list = new ArrayList<ColorBox>();
		return list;	
	}
	
	/**
	 * 根据Java类到相应的JSON中
	 */
	public JSONObject getPagesJSON(Pages pages){
		JSONObject obj = new JSONObject();
		try {
			obj.put("page", pages.getPage());
			obj.put("page_list", getPageListJSON(pages.getPage_list()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 根据Java类到相应的JSON中
	 */
	public JSONObject getBookPagesJSON(BookPages pages){
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", pages.getName());
			obj.put("page_count", pages.getPage_count());
			obj.put("de_font_pt", pages.getDe_font_pt());
			obj.put("de_font_color", pages.getDe_font_color()); 
			obj.put("de_background_color", pages.getDe_background_color()); 
			obj.put("front_cover", getFrontJSON(pages.getFront_cover()));
			obj.put("title_page", getFrontJSON(pages.getTitle_page()));
			obj.put("page_list", getBookPageListJSON(pages.getPage_list()));
			obj.put("page_list_recycler", getPageListRecycler(pages.getPage_list_recycler()));
			obj.put("front_flap", getFrontJSON(pages.getFront_flap())); 
			obj.put("spine", getFrontJSON(pages.getSpine()));
			obj.put("copyright", getFrontJSON(pages.getCopyright())); 
			// The value is put without conversion. With org.json, putting a null value removes the
			// key, so after bookTrans sets it to null the output has no "back_flap" entry.
			obj.put("back_flap", pages.getBack_flap()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	/**
	 * Each page becomes an object holding "count", "front" and "back". An exception on one page
	 * stops the loop, but the pages already added stay in the array.
	 */
	public JSONArray getPageListJSON(ArrayList<Page> pgaes){
		JSONArray array = new JSONArray();
		try {
			for(int i=0;i<pgaes.size();i++){
				JSONObject obj = new JSONObject();
				obj.put("count", pgaes.get(i).getCount());
				obj.put("front", getFrontJSON(pgaes.get(i).getFront()));
				obj.put("back", getBackJSON(pgaes.get(i).getBack())); 
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * Book pages are a flat list of Fronts. Each one is written directly, with no count or back
	 * wrapper.
	 */
	public JSONArray getBookPageListJSON(ArrayList<Front> pgaes){
		JSONArray array = new JSONArray();
		try {
			for(int i=0;i<pgaes.size();i++){
				array.put(getFrontJSON(pgaes.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	public JSONArray getPageListRecycler(ArrayList<Recycler> pgaes){
		JSONArray array = new JSONArray();
		return array;
	}
	/**
	 * A null front throws on its first getter inside the try, so the result is an empty object.
	 */
	public JSONObject getFrontJSON(Front front){
		JSONObject frontJson = new JSONObject(); 
		try {
			frontJson.put("background_color", front.getBackground_color()); 
			frontJson.put("colorbox_list", getColorBoxListsJSON(front.getColorbox_list())); 
			frontJson.put("num", front.getNum());
			frontJson.put("width", front.getWidth());
			frontJson.put("height", front.getHeight());
			frontJson.put("type", front.getType());
			frontJson.put("template_name", front.getTemplate_name());
			frontJson.put("textbox_list", getTextboxsJSON(front.getTextbox_list()));
			frontJson.put("imagebox_list", getImageboxsJSON(front.getImagebox_list()));
			frontJson.put("decoration_list", getDecorationsJSON(front.getDecoration_list()));
			frontJson.put("shadingbox_list", getShadingBoxListsJSON(front.getShadingBoxList())); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frontJson;
	}
	public JSONObject getBackJSON(Back back){
		JSONObject backJSON = new JSONObject(); 
		try {
			backJSON.put("template_name", back.getTemplate_name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return backJSON;
	}
	/**
	 * Both null and empty lists give an empty array. A null element throws inside the try, so the
	 * array stops before it. The one-element list [null], which getFrontFromImageAction builds for
	 * a page without text boxes, gives an empty array.
	 */
	public JSONArray getTextboxsJSON(ArrayList<Textbox> textboxs){
		JSONArray array = new JSONArray();
		if(textboxs != null)
		if(textboxs.size() != 0)
		try {
			for(int i=0;i<textboxs.size();i++){
				JSONObject obj = new JSONObject();
				obj.put("content", textboxs.get(i).getContent());
				obj.put("pt", textboxs.get(i).getPt());
				obj.put("color", textboxs.get(i).getColor());
				obj.put("font_id", textboxs.get(i).getFont_id());
				obj.put("max_line", textboxs.get(i).getMax_line());
				obj.put("max_length", textboxs.get(i).getMax_length());
				obj.put("align", textboxs.get(i).getAlign());
				obj.put("space", textboxs.get(i).getSpace());
				obj.put("leading", textboxs.get(i).getLeading());
				obj.put("opacity", textboxs.get(i).getOpacity()); 
				obj.put("is_lock", textboxs.get(i).getIs_lock());  
				obj.put("name", textboxs.get(i).getName());
				obj.put("index", textboxs.get(i).getIndex());
				obj.put("width", textboxs.get(i).getWidth());
				obj.put("height", textboxs.get(i).getHeight());
				obj.put("x", textboxs.get(i).getX());  
				obj.put("y", textboxs.get(i).getY());
				obj.put("rotation", textboxs.get(i).getRotation());
				obj.put("border_width", textboxs.get(i).getBorder_width()); 
				obj.put("border_color", textboxs.get(i).getBorder_color());
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * A box with no image gets JSONObject.NULL, so the "image" key stays in the output as JSON
	 * null. A plain null would remove the key instead.
	 */
	public JSONArray getImageboxsJSON(ArrayList<Imagebox> imageboxs){
		JSONArray array = new JSONArray();
		if(imageboxs == null)
			return array;
		try {
			for(int i = 0;i<imageboxs.size();i++){
				JSONObject obj = new JSONObject();
				if(imageboxs.get(i).getImage() != null){
					obj.put("image", getImageJSON(imageboxs.get(i).getImage()));
				}else{
					obj.put("image", JSONObject.NULL);
				}
				obj.put("is_lock", imageboxs.get(i).getIs_lock());
				obj.put("name", imageboxs.get(i).getName());
				obj.put("index", imageboxs.get(i).getIndex());
				obj.put("width", imageboxs.get(i).getWidth());
				obj.put("height", imageboxs.get(i).getHeight());
				obj.put("x", imageboxs.get(i).getX());
				obj.put("y", imageboxs.get(i).getY()); 
				obj.put("rotation", imageboxs.get(i).getRotation());
				obj.put("border_width", imageboxs.get(i).getBorder_width());
				obj.put("border_color", imageboxs.get(i).getBorder_color());
				obj.put("box_id", imageboxs.get(i).getBox_id());
				array.put(obj);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * A null list returns an empty array early. The loop writes the same keys that getDecorations
	 * reads.
	 */
	public JSONArray getDecorationsJSON(ArrayList<Decoration> decorations){
		JSONArray array = new JSONArray();
		if(decorations == null)
			return array;
		try {
			for(int i=0;i<decorations.size();i++){
				JSONObject obj = new JSONObject();
				obj.put("decoration_id", decorations.get(i).getDecoration_id());
				obj.put("height", decorations.get(i).getHeight());
				obj.put("width", decorations.get(i).getWidth());
				obj.put("x", decorations.get(i).getX());
				obj.put("y", decorations.get(i).getY());
				obj.put("index", decorations.get(i).getIndex());
				obj.put("locked", decorations.get(i).getLocked());
				obj.put("name", decorations.get(i).getName());
				obj.put("rotation", decorations.get(i).getRotation());
				obj.put("src",decorations.get(i).getSrc());
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	public JSONArray getShadingBoxListsJSON(ArrayList<ShadingBoxList> imageboxs){
		JSONArray array = new JSONArray();
		
		return array;
	}
	public JSONArray getColorBoxListsJSON(ArrayList<ColorBox> imageboxs){
		JSONArray array = new JSONArray();
		
		return array;
	}
	/**
	 * Besides the keys getImageboxs reads, this also writes "height" and "rotation".
	 */
	public JSONObject getImageJSON(Image image){
		JSONObject imageJSON = new JSONObject(); 
		try {
			imageJSON.put("id", image.getId());
			imageJSON.put("width", image.getWidth());
			imageJSON.put("height", image.getHeight());
			imageJSON.put("x", image.getX());
			imageJSON.put("y", image.getY());
			imageJSON.put("rotation", image.getRotation());
			imageJSON.put("fileName", image.getFileName());
			imageJSON.put("isOriginal", image.isOriginal());
			imageJSON.put("originalWidth", image.getOriginalWidth());
			imageJSON.put("originalHeight", image.getOriginalHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageJSON;
	}
	
	/**
	 * Builds one Page per ImageAction, and "page" is set to their count. cnt is read at the same
	 * index, so it needs at least list.size() entries. Otherwise get throws
	 * IndexOutOfBoundsException, which is not caught here. The context is passed on to
	 * getFrontFromImageAction.
	 */
	public JSONObject trans(Context context,ArrayList<ImageAction> list, ArrayList<Integer> cnt) {
		Pages pages = new Pages();

		pages.setPage(list.size());
		ArrayList<Page> pageList = new ArrayList<Page>();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Page page = new Page();
			
			ImageAction imageAction = list.get(i);
			ImagePage imagePage = imageAction.getImagePage();

			count = cnt.get(i);
			
			Front front = getFrontFromImageAction(context, imageAction);
			// Page numbers start at 1, so the first action becomes "1".
			front.setNum(new Integer(i + 1).toString());
			front.setWidth(imagePage.mWidth);
			front.setHeight(imagePage.mHeight);
			front.setTemplate_name(imagePage.mName);
			front.setBackground_color("#fff");

			Back back = new Back();
			// An mPageBack of 0 chooses "T_POSTCODE", and any other value chooses "T_BLANK".
			back.setTemplate_name(imageAction.mPageBack == 0?"T_POSTCODE":"T_BLANK");
			
			page.setCount(count);
			page.setFront(front);
			page.setBack(back);
			pageList.add(page);
		}

		pages.setPage_list(pageList);

		return getPagesJSON(pages);
	}

	public JSONObject bookTrans(Context context,String name, ArrayList<ImageAction> pages) {
		BookPages bookPages = new BookPages();
		bookPages.setBack_flap(null);
		bookPages.setName(name);
		bookPages.setPage_count(pages.size() - 1);
		bookPages.setDe_font_pt(12);
		bookPages.setDe_font_color("#000000");
		bookPages.setDe_background_color("#ffffff");

		// Spine and front flap sizes come from the index 1 ImagePage. The spine takes only its
		// height, with a width of 13, while the flap takes both width and height.
		ImageAction spineAction = pages.get(1);
		ImagePage spinePage = spineAction.getImagePage();
		
		Front spine = new Front();
		spine.setNum("spine");
		spine.setType(7);
		spine.setWidth(13);
		spine.setTemplate_name(" spine.spine_5_280");
		spine.setBackground_color("#fff");
		spine.setHeight(spinePage.mHeight);
		bookPages.setSpine(spine);
		

		Front front_flap = new Front();
		front_flap.setNum("front_flap");
		front_flap.setType(5);
		front_flap.setTemplate_name("front_flap.front_flap_5_3817");
		front_flap.setBackground_color("#fff");
		front_flap.setHeight(spinePage.mHeight);
		front_flap.setWidth(spinePage.mWidth);
		bookPages.setFront_flap(front_flap);

		ArrayList<Front> pageList = new ArrayList<Front>();
		// 左页类型为 2 时跳过紧随其后的一页
		boolean isNext = false;
		// isNext carries across iterations, so it makes the loop skip exactly the next index.
		for (int i = 0; i < pages.size(); i++) {
			if(isNext){
				isNext = false;
				continue;
			}
			ImageAction imageAction = pages.get(i);
			ImagePage imagePage = imageAction.getImagePage();
			Front front = getFrontFromImageAction(context, imageAction);
			front.setNum(new Integer(i - 1).toString());
			front.setWidth(imagePage.mWidth);
			front.setHeight(imagePage.mHeight);
			front.setType(imagePage.mType);

			front.setBackground_color("#fff");
			
			if (i == 0) {
				bookPages.setFront_cover(front);
				front.setNum("front_cover");
				front.setTemplate_name("cover." + imagePage.mName);
				front.setType(3);
			} else if (i == 1) {
				front.setNum("title_page");
				front.setTemplate_name("page.right." + imagePage.mName);
				bookPages.setTitle_page(front);
				front.setType(9);
			} else if (i == pages.size() - 1) {
				bookPages.setCopyright(front);
				front.setTemplate_name("copyright." + imagePage.mName);
				front.setNum("copyright");
				front.setType(8);
			} else {
				if (i % 2 == 1) {
					front.setTemplate_name("page.right." + imagePage.mName);
					front.setType(1);
					pageList.add(front);
				} else {
					if (imagePage.mType == 2) {
						isNext = true;
						front.setTemplate_name("page.left." + imagePage.mName);
						front.setType(1);
						pageList.add(front);		
					} else {
						front.setTemplate_name("page.left." + imagePage.mName);
						front.setType(1);
						pageList.add(front);
					}
				}
				
			}	
		}

		bookPages.setPage_list(pageList);
		
		return getBookPagesJSON(bookPages);
	}

	/**
	 * The context must be an Activity whose Application is MyApplication, or the casts throw
	 * ClassCastException. The returned Front holds only the five lists, and callers set its
	 * number, size, type, template and background.
	 */
	public Front getFrontFromImageAction(Context context,ImageAction imageAction) {
		ImagePage imagePage = imageAction.getImagePage();
		HashMap<Integer, String> path_map = ((MyApplication) ((Activity) context).getApplication()).mPendantPathMap;
		ArrayList<Textbox> textboxs = new ArrayList<Textbox>();
		ArrayList<Imagebox> imageboxs = new ArrayList<Imagebox>();
		ArrayList<Decoration> decorations = new ArrayList<Decoration>();
		ArrayList<ShadingBoxList> shadings = new ArrayList<ShadingBoxList>();
		ArrayList<ColorBox> colors = new ArrayList<ColorBox>();

		// TextUtils.isEmpty is true for both null and "". mInput is only read once mTextBox is
		// known to be non-null. Each text box then gets the user's text, alignment and color, with
		// its name built as page name plus index, such as "name0", "name1".
		if(imagePage.mTextBox != null && !TextUtils.isEmpty(imageAction.mInput.mText)){
			for (int i = 0; i < imagePage.mTextBox.size(); ++i) {
				ImagePage.TextBox tb = imagePage.mTextBox.get(i);

				Textbox textbox = new Textbox();
				textbox.setContent(imageAction.mInput.mText);
				textbox.setAlign(imageAction.mInput.getAlign());
				textbox.setColor(imageAction.mInput.mColor);
				textbox.setPt(tb.mFontSize);
				textbox.setHeight(tb.mHeight);
				textbox.setWidth(tb.mWidth);
				textbox.setFont_id("100");
				textbox.setSpace(-1);
				textbox.setIndex(7);
				textbox.setLeading(-1);
				textbox.setOpacity(1);
				textbox.setX(tb.mX);
				textbox.setY(tb.mY);
				textbox.setName(imagePage.mName + i);
				textbox.setRotation(0);

				textboxs.add(textbox);

			}
		}else if(imagePage.mTextBox == null){
			textboxs.add(null);
		}else{
			for (int i = 0; i < imagePage.mTextBox.size(); ++i) {
				ImagePage.TextBox tb = imagePage.mTextBox.get(i);

				Textbox textbox = new Textbox();
				textbox.setContent("");
				textbox.setAlign(tb.getAlign());
				textbox.setColor(tb.mColor);
				textbox.setPt(tb.mFontSize);
				textbox.setHeight(tb.mHeight);
				textbox.setWidth(tb.mWidth);
				textbox.setFont_id("100");
				textbox.setSpace(-1);
				textbox.setIndex(7);
				textbox.setLeading(-1);
				textbox.setOpacity(1);
				textbox.setX(tb.mX);
				textbox.setY(tb.mY);
				textbox.setName(imagePage.mName);
				textbox.setRotation(0);

				textboxs.add(textbox);
			}
		}
		
		// mImageList is read at the same index as mImageBoxs, so it needs at least as many entries
		// as there are boxes.
		for (int i = 0; i < imagePage.mImageBoxs.size(); ++ i) {
			ImagePage.ImageBox ib = imagePage.mImageBoxs.get(i);

			Imagebox imagebox = new Imagebox();
			imagebox.setX(ib.mX);
			imagebox.setY(ib.mY);
			imagebox.setWidth(ib.mWidth);
			imagebox.setHeight(ib.mHeight);
			imagebox.setName(ib.mName);
			
			// An empty or null URL leaves the box without an Image. getImageboxsJSON then writes
			// that image as JSON null.
			if(!TextUtils.isEmpty(imageAction.mImageList[i].mUrl)){
				Image image = new Image();
				// The id comes from Utils.getMd5ByFile applied to the file at mUrl, and mUrl is
				// also stored as the file name.
				image.setId(Utils.getMd5ByFile(new File(imageAction.mImageList[i].mUrl)));
				
				image.setHeight(imageAction.mImageList[i].mHeight);
				image.setWidth(imageAction.mImageList[i].mWidth);
				image.setX(imageAction.mImageList[i].mX);
				image.setY(imageAction.mImageList[i].mY);
				image.setRotation(imageAction.mImageList[i].mAngle);
				image.setFileName(imageAction.mImageList[i].mUrl);
				image.setOriginal(imageAction.mImageList[i].original);
				image.setOriginalWidth(imageAction.mImageList[i].mOriginalWidth);
				image.setOriginalHeight(imageAction.mImageList[i].mOriginalHeight);
				
				imagebox.setImage(image);
			}
			
			imageboxs.add(imagebox);
		}

		// Each pendant's mId is looked up in the application's mPendantPathMap, and ids with no
		// path are skipped. The index uses the pendant's position, not the count added. For
		// example, if pendant 1 of three is unmapped, the decorations get indexes 1 and 3.
		for (int i = 0; i < imageAction.mPendantList.size(); i++) {
			ImageAction.Pendant ped = imageAction.mPendantList.get(i);

			Decoration decoration = new Decoration();
			String path = path_map.get(ped.mId);
			if (path == null)
				continue;
			decoration.setSrc(path);
			decoration.setIndex(i + 1);
			decoration.setX(ped.mX);
			decoration.setY(ped.mY);
			decoration.setWidth(ped.mWidth);
			decoration.setHeight(ped.mHeight);
			decoration.setRotation(ped.mAngle);

			decorations.add(decoration);
		}

		Front front = new Front();

		front.setTextbox_list(textboxs);
		front.setImagebox_list(imageboxs);
		front.setDecoration_list(decorations);
		front.setShadingBoxList(shadings);
		front.setColorbox_list(colors);

		return front;
	}
}
