package com.mellebex.xiaomi.Activity.Old;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Color;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Shading;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.FileUtil;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品列表
 */
public class PhotoBooksListActivity extends BaseActivity implements
        View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {
	int ID;
	private int mBinding;

	private int bookType;

	private int targetWidth;
	private int targetHeight;
	String newCropImg;
	private String previewnewCropImg;
	private int mPaperType;
	private ViewPagerThumbnailAdapter ViewPagerAdapter;
	private ArrayList<String> mImagePathList;
	private DBManager mDbManager;

	ArrayList<Page> page;
	private ArrayList<PhotoBookBean> list;
	private ArrayList<String> bitMapList;
	private ArrayList<String> previewList;
	private int worksPage;
	int oldworkpage;

	String price_six;

	private Gson gson;
	private PhotoBook photoBook;
	private ArrayList<JSONObject> resultInfoJsonList;

	ArrayList<Page> page_list;

	/**
	 * Mode 2 rebuilds only the copyright page from the last photo. Otherwise every photo
	 * gets its own page and the copyright page is rebuilt as well; an odd number of photos
	 * in mode 1 puts every photo on a page and fills the copyright page separately.
	 */
	public void setAddPhotoPage(int mode) {
		// Starts as a copy of the current beans; new page thumbnails are appended here and the
		// result replaces list only at the end, so list itself is never changed while pages are
		// being built.
		ArrayList<PhotoBookBean> application_photoBookBeans = new ArrayList<>();
		// true: refresh the adapter directly instead of notifying the handler
		boolean updateAdapter = false;

		for (int i = 0; i < list.size(); i++) {
			application_photoBookBeans.add(list.get(i));
		}
		// The target width and height must be set before any page image is rendered below, because
		// every getImageUrls and getImageUrlsTopreivew call passes them on.
		this.getTarget_WH();
		try {
			page_list = photoBook.getPage_list();
			Page copyright = (Page) photoBook.getCopyright().deepCopy();
			copyright.setType(1);
			copyright.setNum(page_list.size() - 1 + "");
			photoBook.getPage_list().add(copyright);

			mDbManager = DBManager.getInstance(this);
			mDbManager.open();

			// Stays null if the format row cannot be read; the failure is only logged and
			// ImagePage.getPages is then called with null.
			JSONObject format_json = null;
			try {
				Cursor cursor = mDbManager.find("bookformat",
						new String[] { "product_id" },
						new String[] { bookType + "" }, null, null, null);
				String format = cursor.getString(cursor.getColumnIndex("format"));
				format_json = new JSONObject(format);
				cursor.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			Page page;
			if (mode == 2) {
				ArrayList<ImagePage> pages = ImagePage.getPages(format_json,
						worksPage, worksPage);

				int[] bitmap_WH = Utils.getBitmapWH(mImagePathList
						.get(mImagePathList.size() - 1));

				int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
						.get(mImagePathList.size() - 1));
				ImagePage imageBox = null;
				// Template choice: the last page in pages that is either named "default" or passes
				// the aspect test wins, because each hit overwrites imageBox. If nothing
				// qualifies, imageBox stays null and the next step throws into the outer catch.
				for (int k = 0; k < pages.size(); k++) {
					if (((ImagePage) pages.get(k)).mName.equals("default")) {
						imageBox = (ImagePage) pages.get(k);
					}
					// For upright or upside-down photos the test compares photo width / box width
					// with photo height / box height, each rounded to two decimals, and accepts a
					// difference inside (-5, 5). For example, a 4000x3000 photo in a 400x300 box
					// gives 10.00 - 10.00 = 0 and matches. The same photo in a 300x400 box gives
					// 13.33 - 7.50 = 5.83 and does not.
					if (rotationDegree == 0 || rotationDegree == 180) {
						BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
						BigDecimal h2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
						if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h1.divide(h2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h1.divide(h2, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = (ImagePage) pages.get(k);
						}
					} else {
						BigDecimal w = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w1 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
						BigDecimal h1 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
						if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h.divide(w1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h.divide(w1, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = (ImagePage) pages.get(k);
						}
					}
				}
				ArrayList<Imagebox> imageboxs = new ArrayList<>();
				ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
				Imagebox imagebox = new Imagebox();
				imagebox.setWidth(image_box.mWidth);
				imagebox.setHeight(image_box.mHeight);
				imagebox.setX(image_box.mX);
				imagebox.setY(image_box.mY);
				imagebox.setName(image_box.mName);
				imagebox.setIndex(image_box.mIndex);

				Image image2 = new Image();
				int iw;
				int ih;
				int x = 0;
				int y = 0;
				// The image size is scaled so that its shorter side fills the matching side of the
				// box and the aspect ratio is kept. For rotated photos the box sides are swapped,
				// so the width fills the box height and the height fills the box width.
				if (rotationDegree == 90 || rotationDegree == 270) {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mWidth));
						ih = (int) image_box.mWidth;
					} else {
						iw = (int) image_box.mHeight;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mHeight));
					}
					// centre the image unless it already covers the box
					if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				} else {
					// Upright case, landscape photo: the height is pinned to the box height and
					// the width is scaled to match. For example, 4000x3000 in a 600x400 box gives
					// iw = 4000 / (3000 / 400) = 533 and ih = 400. That does not cover the box, so
					// x = (600 - 533) / 2 = 33 and y = 0.
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mHeight));
						ih = (int) image_box.mHeight;
					} else {
						iw = (int) image_box.mWidth;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mWidth));
					}
					// Offsets stay 0 when the scaled image covers the box on both sides; otherwise
					// each offset is half the gap. An offset is negative on a side where the image
					// overhangs the box.
					if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				}
				image2.setHeight(ih);
				image2.setWidth(iw);
				image2.setX(x);
				image2.setY(y);
				image2.setRotation(rotationDegree);
				image2.setFileName(mImagePathList.get(mImagePathList.size() - 1));
				image2.setId(Utils.getMd5ByFile(
						new File(mImagePathList.get(mImagePathList.size() - 1))));
				// resultInfoJsonList is read in parallel with mImagePathList. An entry that has
				// "origin_download_info" marks an image that is not the original and carries its
				// original pixel size.
				if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
					if (resultInfoJsonList.get(resultInfoJsonList.size() - 1).has("origin_download_info")) {
						image2.setOriginal(false);
						image2.setOriginalHeight(resultInfoJsonList.get(resultInfoJsonList.size() - 1)
								.getInt("origin_height"));
						image2.setOriginalWidth(resultInfoJsonList.get(resultInfoJsonList.size() - 1)
								.getInt("origin_width"));
					}
				}
				imagebox.setImage(image2);
				imagebox.setRotation(0.0);
				imageboxs.add(imagebox);
				ArrayList<Textbox> textboxs = new ArrayList<>();
				page = new Page();
				ArrayList<Decoration> decorations = new ArrayList<>();
				ArrayList<Color> colorboxs = new ArrayList<>();
				ArrayList<Shading> shadingboxs = new ArrayList<>();
				// Page size is always taken from the first page in page_list, so that list must
				// not be empty here.
				page.setHeight(page_list.get(0).getHeight());
				page.setWidth(page_list.get(0).getWidth());
				page.setImagebox_list(imageboxs);
				page.setTextbox_list(textboxs);
				page.setDecoration_list(decorations);
				page.setColorbox_list(colorboxs);
				page.setShadingbox_list(shadingboxs);
				page.setTemplate_name("copyright.default");
				page.setNum("copyright");
				page.setBackground_color("#fff");
				page.setType(8);
				this.photoBook.setCopyright(page);

			} else if (!(mImagePathList.size() % 2 == 1 && mode == 1)) {
				ImagePage imageBox = null;
				for (int i = 0; i < mImagePathList.size() - 1; i++) {
					ArrayList<ImagePage> pages = ImagePage.getPages(
							format_json, 2, worksPage);
					int[] bitmap_WH = Utils.getBitmapWH(mImagePathList.get(i));
					int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
							.get(i));
					for (int k = 0; k < pages.size(); k++) {
						if (((ImagePage) pages.get(k)).mName
								.equals("default")) {
							imageBox = (ImagePage) pages.get(k);
						}
						if (rotationDegree == 0 || rotationDegree == 180) {
							BigDecimal w1 = new BigDecimal(
									Double.toString(bitmap_WH[0]));
							BigDecimal h1 = new BigDecimal(
									Double.toString(bitmap_WH[1]));
							BigDecimal w2 = new BigDecimal(
									Double.toString(((ImagePage) pages
											.get(k)).mImageBoxs.get(0).mWidth));
							BigDecimal h2 = new BigDecimal(
									Double.toString(((ImagePage) pages
											.get(k)).mImageBoxs.get(0).mHeight));
							if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h1.divide(h2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w1.divide(w2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h1.divide(h2, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = (ImagePage) pages.get(k);
							}
						} else {
							BigDecimal w = new BigDecimal(
									Double.toString(bitmap_WH[0]));
							BigDecimal h = new BigDecimal(
									Double.toString(bitmap_WH[1]));
							BigDecimal w1 = new BigDecimal(
									Double.toString(((ImagePage) pages
											.get(k)).mImageBoxs.get(0).mWidth));
							BigDecimal h1 = new BigDecimal(
									Double.toString(((ImagePage) pages
											.get(k)).mImageBoxs.get(0).mHeight));
							if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h.divide(w1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w.divide(h1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h.divide(w1, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = (ImagePage) pages.get(k);
							}
						}
					}
					ArrayList<Imagebox> imageboxs = new ArrayList<>();
					ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
					Imagebox imagebox = new Imagebox();
					imagebox.setWidth(image_box.mWidth);
					imagebox.setHeight(image_box.mHeight);
					imagebox.setX(image_box.mX);
					imagebox.setY(image_box.mY);
					imagebox.setName(image_box.mName);
					imagebox.setIndex(image_box.mIndex);

					// empty paths leave the box without an image
					if (mImagePathList.get(i) != null
							&& !mImagePathList.get(i).equals("")) {
						Image image2 = new Image();
						int iw;
						int ih;
						int x = 0;
						int y = 0;
						if (rotationDegree == 90 || rotationDegree == 270) {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mWidth));
								ih = (int) image_box.mWidth;
							} else {
								iw = (int) image_box.mHeight;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mHeight));
							}
							if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						} else {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mHeight));
								ih = (int) image_box.mHeight;
							} else {
								iw = (int) image_box.mWidth;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mWidth));
							}
							if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						}
						image2.setHeight(ih);
						image2.setWidth(iw);
						image2.setX(x);
						image2.setY(y);
						image2.setRotation(rotationDegree);
						image2.setFileName(mImagePathList.get(i));
						image2.setId(Utils.getMd5ByFile(new File(mImagePathList
								.get(i))));
						if (resultInfoJsonList != null
								&& resultInfoJsonList.size() > 0) {
							if (resultInfoJsonList.get(i).has(
									"origin_download_info")) {
								image2.setOriginal(false);
								image2.setOriginalHeight(resultInfoJsonList.get(
										i).getInt("origin_height"));
								image2.setOriginalWidth(resultInfoJsonList.get(
										i).getInt("origin_width"));
							} else {
								image2.setOriginal(true);
							}
						}
						imagebox.setImage(image2);
					}
					imagebox.setRotation(0);
					imageboxs.add(imagebox);
					ArrayList<Textbox> textboxs = new ArrayList<>();
					Page pager = new Page();
					ArrayList<Decoration> decorations = new ArrayList<>();
					ArrayList<Color> colorboxs = new ArrayList<>();
					ArrayList<Shading> shadingboxs = new ArrayList<>();
					pager.setHeight(page_list.get(0).getHeight());
					pager.setWidth(page_list.get(0).getWidth());
					pager.setImagebox_list(imageboxs);
					pager.setTextbox_list(textboxs);
					pager.setDecoration_list(decorations);
					pager.setColorbox_list(colorboxs);
					pager.setShadingbox_list(shadingboxs);
					pager.setType(1);
					// The page number is the photo index. Odd indexes use the right-hand template
					// and even indexes the left-hand one, so index 0 is a left page.
					pager.setNum(i + "");
					pager.setBackground_color("#fff");
					if (i % 2 != 0)
						pager.setTemplate_name("page.right.default");
					else
						pager.setTemplate_name("page.left.default");

					photoBook.getPage_list().add(pager);

					// Each page is rendered twice into the tmp directory: a thumbnail whose path
					// goes to bitMapList and the bean list, and a preview whose path goes to
					// previewList. The two lists must stay the same length, in the same order.
					File FileDir = Constants.getDirByName(
							PhotoBooksListActivity.this,
							Constants.tmp);
					String fileName = "mimo_"
							+ System.currentTimeMillis();

					File file1 = new File(FileDir, fileName);
					String pathUrl = getImageUrls(pager,
							file1.getAbsolutePath(), targetWidth, targetHeight);
					// list is not changed until after this method's database write, so every bean
					// added in this loop gets the same length value.
					int length1 = list.size();
					application_photoBookBeans.add(new PhotoBookBean(pathUrl, length1, false));
					bitMapList.add(pathUrl);

					// 预览图
					String preview = "mimopreview_"
							+ System.currentTimeMillis();
					File file2 = new File(FileDir, preview);
					String previewpath = getImageUrlsTopreivew(pager,
							file2.getAbsolutePath(), targetWidth,
							targetHeight);
					previewList.add(previewpath);
				}

				// the last photo goes onto the copyright page
				ArrayList<ImagePage> pages = ImagePage.getPages(format_json,
						worksPage, worksPage);
				int[] bitmap_WH = Utils.getBitmapWH(mImagePathList
						.get(mImagePathList.size() - 1));
				int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
						.get(mImagePathList.size() - 1));
				for (int k = 0; k < pages.size(); k++) {
					if (((ImagePage) pages.get(k)).mName.equals("default")) {
						imageBox = (ImagePage) pages.get(k);
					}
					if (rotationDegree == 0 || rotationDegree == 180) {
						BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
						BigDecimal h2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
						if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h1.divide(h2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h1.divide(h2, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = (ImagePage) pages.get(k);
						}
					} else {
						BigDecimal w = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w1 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
						BigDecimal h1 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
						if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h.divide(w1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h.divide(w1, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = (ImagePage) pages.get(k);
						}
					}
				}
				ArrayList<Imagebox> imageboxs = new ArrayList<>();
				ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
				Imagebox imagebox = new Imagebox();
				imagebox.setWidth(image_box.mWidth);
				imagebox.setHeight(image_box.mHeight);
				imagebox.setX(image_box.mX);
				imagebox.setY(image_box.mY);
				imagebox.setName(image_box.mName);
				imagebox.setIndex(image_box.mIndex);

				Image image2 = new Image();
				int iw;
				int ih;
				int x = 0;
				int y = 0;
				if (rotationDegree == 90 || rotationDegree == 270) {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mWidth));
						ih = (int) image_box.mWidth;
					} else {
						iw = (int) image_box.mHeight;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mHeight));
					}
					if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				} else {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mHeight));
						ih = (int) image_box.mHeight;
					} else {
						iw = (int) image_box.mWidth;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mWidth));
					}
					if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				}
				image2.setHeight(ih);
				image2.setWidth(iw);
				image2.setX(x);
				image2.setY(y);
				image2.setRotation(rotationDegree);
				image2.setFileName(mImagePathList.get(mImagePathList.size() - 1));
				image2.setId(Utils.getMd5ByFile(
						new File(mImagePathList.get(mImagePathList.size() - 1))));
				if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
					if (resultInfoJsonList.get(mImagePathList.size() - 1).has("origin_download_info")) {
						image2.setOriginal(false);
						image2.setOriginalHeight(resultInfoJsonList.get(mImagePathList.size() - 1)
								.getInt("origin_height"));
						image2.setOriginalWidth(resultInfoJsonList.get(mImagePathList.size() - 1)
								.getInt("origin_width"));
					} else {
						image2.setOriginal(true);
					}
				}
				imagebox.setImage(image2);
				imagebox.setRotation(0.0);
				imageboxs.add(imagebox);
				ArrayList<Textbox> textboxs = new ArrayList<>();
				page = new Page();
				ArrayList<Decoration> decorations = new ArrayList<>();
				ArrayList<Color> colorboxs = new ArrayList<>();
				ArrayList<Shading> shadingboxs = new ArrayList<>();
				page.setHeight(page_list.get(0).getHeight());
				page.setWidth(page_list.get(0).getWidth());
				page.setImagebox_list(imageboxs);
				page.setTextbox_list(textboxs);
				page.setDecoration_list(decorations);
				page.setColorbox_list(colorboxs);
				page.setShadingbox_list(shadingboxs);
				page.setTemplate_name("copyright.default");
				page.setNum("copyright");
				page.setBackground_color("#fff");
				page.setType(8);
				this.photoBook.setCopyright(page);

			} else {
				// Mode 1 with an odd number of photos: every photo gets a numbered page and the
				// adapter is refreshed directly instead of through the handler.
				updateAdapter = true;
				ImagePage imageBox = null;
				for (int i = 0; i < mImagePathList.size(); i++) {
					ArrayList<ImagePage> pages = ImagePage.getPages(
							format_json, 2, worksPage);
					int[] bitmap_WH = Utils.getBitmapWH(mImagePathList
							.get(i));

					int rotationDegree = FileUtil
							.exifRotateAngle(mImagePathList.get(i));
					for (int k = 0; k < pages.size(); k++) {
						if (((ImagePage) pages.get(k)).mName
								.equals("default")) {
							imageBox = (ImagePage) pages.get(k);
						}
						if (rotationDegree == 0 || rotationDegree == 180) {
							BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
							BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
							BigDecimal w2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
							BigDecimal h2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
							if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h1.divide(h2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w1.divide(w2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h1.divide(h2, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = (ImagePage) pages.get(k);
							}
						} else {
							BigDecimal w = new BigDecimal(
									Double.toString(bitmap_WH[0]));
							BigDecimal h = new BigDecimal(
									Double.toString(bitmap_WH[1]));
							BigDecimal w1 = new BigDecimal(
									Double.toString(((ImagePage) pages
											.get(k)).mImageBoxs.get(0).mWidth));
							BigDecimal h1 = new BigDecimal(
									Double.toString(((ImagePage) pages
											.get(k)).mImageBoxs.get(0).mHeight));
							if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h.divide(w1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w.divide(h1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h.divide(w1, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = (ImagePage) pages.get(k);
							}
						}
					}
					ArrayList<Imagebox> imageboxs = new ArrayList<>();
					ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
					Imagebox imagebox = new Imagebox();
					imagebox.setWidth(image_box.mWidth);
					imagebox.setHeight(image_box.mHeight);
					imagebox.setX(image_box.mX);
					imagebox.setY(image_box.mY);
					imagebox.setName(image_box.mName);
					imagebox.setIndex(image_box.mIndex);

					// empty paths leave the box without an image
					if (mImagePathList.get(i) != null
							&& !mImagePathList.get(i).equals("")) {
						Image image2 = new Image();
						int iw;
						int ih;
						int x = 0;
						int y = 0;
						if (rotationDegree == 90 || rotationDegree == 270) {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mWidth));
								ih = (int) image_box.mWidth;
							} else {
								iw = (int) image_box.mHeight;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mHeight));
							}
							if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						} else {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mHeight));
								ih = (int) image_box.mHeight;
							} else {
								iw = (int) image_box.mWidth;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mWidth));
							}
							if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						}
						image2.setHeight(ih);
						image2.setWidth(iw);
						image2.setX(x);
						image2.setY(y);
						image2.setRotation(rotationDegree);
						image2.setFileName(mImagePathList.get(i));
						image2.setId(Utils.getMd5ByFile(new File(
								mImagePathList.get(i))));
						if (resultInfoJsonList != null
								&& resultInfoJsonList.size() > 0) {
							if (resultInfoJsonList.get(i).has(
									"origin_download_info")) {
								image2.setOriginal(false);
								image2.setOriginalHeight(resultInfoJsonList
										.get(i).getInt("origin_height"));
								image2.setOriginalWidth(resultInfoJsonList
										.get(i).getInt("origin_width"));
							}
						}
						imagebox.setImage(image2);
					}
					imagebox.setRotation(0);
					imageboxs.add(imagebox);
					ArrayList<Textbox> textboxs = new ArrayList<>();
					Page pager = new Page();
					ArrayList<Decoration> decorations = new ArrayList<>();
					ArrayList<Color> colorboxs = new ArrayList<>();
					ArrayList<Shading> shadingboxs = new ArrayList<>();
					pager.setHeight(page_list.get(0).getHeight());
					pager.setWidth(page_list.get(0).getWidth());
					pager.setImagebox_list(imageboxs);
					pager.setTextbox_list(textboxs);
					pager.setDecoration_list(decorations);
					pager.setColorbox_list(colorboxs);
					pager.setShadingbox_list(shadingboxs);
					pager.setType(1);
					pager.setNum(i + "");
					pager.setBackground_color("#fff");
					if (i % 2 != 0)
						pager.setTemplate_name("page.right.default");
					else
						pager.setTemplate_name("page.left.default");

					photoBook.getPage_list().add(pager);

					File FileDir = Constants.getDirByName(
							PhotoBooksListActivity.this,
							Constants.tmp);
					String fileName = "mimo_"
							+ System.currentTimeMillis();

					File file1 = new File(FileDir, fileName);
					String pathUrl = getImageUrls(pager,
							file1.getAbsolutePath(), targetWidth, targetHeight);
					int length1 = list.size();
					application_photoBookBeans.add(new PhotoBookBean(pathUrl, length1, false));
					bitMapList.add(pathUrl);

					// 预览图
					String preview = "mimopreview_"
							+ System.currentTimeMillis();
					File file2 = new File(FileDir, preview);
					String previewpath = getImageUrlsTopreivew(pager,
							file2.getAbsolutePath(), targetWidth,
							targetHeight);
					previewList.add(previewpath);
				}

				// photo shown on the copyright page
				int lastIndex = worksPage - oldworkpage - 1;
				ArrayList<ImagePage> pages = ImagePage.getPages(format_json,
						worksPage, worksPage);
				int[] bitmap_WH = Utils.getBitmapWH(mImagePathList.get(lastIndex));
				int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
						.get(lastIndex));
				// Unlike the other branches, only pages named "default" are considered here. The
				// aspect test only chooses among them, so a non-default template is never used.
				for (int k = 0; k < pages.size(); k++) {
					if (((ImagePage) pages.get(k)).mName.equals("default")) {
						imageBox = (ImagePage) pages.get(k);
						if (rotationDegree == 0 || rotationDegree == 180) {
							BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
							BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
							BigDecimal w2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
							BigDecimal h2 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
							if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h1.divide(h2, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h1.divide(h2, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = (ImagePage) pages.get(k);
							}
						} else {
							BigDecimal w = new BigDecimal(Double.toString(bitmap_WH[0]));
							BigDecimal h = new BigDecimal(Double.toString(bitmap_WH[1]));
							BigDecimal w1 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mWidth));
							BigDecimal h1 = new BigDecimal(Double.toString(((ImagePage) pages.get(k)).mImageBoxs.get(0).mHeight));
							if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h.divide(w1, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h.divide(w1, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = (ImagePage) pages.get(k);
							}
						}
					}
				}
				ArrayList<Imagebox> imageboxs = new ArrayList<>();
				ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
				Imagebox imagebox = new Imagebox();
				imagebox.setWidth(image_box.mWidth);
				imagebox.setHeight(image_box.mHeight);
				imagebox.setX(image_box.mX);
				imagebox.setY(image_box.mY);
				imagebox.setName(image_box.mName);
				imagebox.setIndex(image_box.mIndex);

				// The box is left empty when there are fewer photos than worksPage - oldworkpage
				// or the chosen path is blank. Note that the size and rotation of that path have
				// already been read above.
				if (mImagePathList.size() < worksPage - oldworkpage
						|| mImagePathList.get(lastIndex) == null
						|| mImagePathList.get(lastIndex).equals("")) {
					imagebox.setImage(null);
				} else {
					Image image2 = new Image();
					int iw;
					int ih;
					int x = 0;
					int y = 0;
					if (rotationDegree == 90 || rotationDegree == 270) {
						if (bitmap_WH[0] > bitmap_WH[1]) {
							iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mWidth));
							ih = (int) image_box.mWidth;
						} else {
							iw = (int) image_box.mHeight;
							ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mHeight));
						}
						if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
							x = (int) ((image_box.mWidth - iw) / 2.0);
							y = (int) ((image_box.mHeight - ih) / 2.0);
						}
					} else {
						if (bitmap_WH[0] > bitmap_WH[1]) {
							iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mHeight));
							ih = (int) image_box.mHeight;
						} else {
							iw = (int) image_box.mWidth;
							ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mWidth));
						}
						if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
							x = (int) ((image_box.mWidth - iw) / 2.0);
							y = (int) ((image_box.mHeight - ih) / 2.0);
						}
					}
					image2.setHeight(ih);
					image2.setWidth(iw);
					image2.setX(x);
					image2.setY(y);
					image2.setRotation(rotationDegree);
					image2.setFileName(mImagePathList.get(lastIndex));
					image2.setId(Utils.getMd5ByFile(new File(mImagePathList.get(lastIndex))));
					if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
						if (resultInfoJsonList.get(lastIndex).has("origin_download_info")) {
							image2.setOriginal(false);
							image2.setOriginalHeight(resultInfoJsonList.get(lastIndex)
									.getInt("origin_height"));
							image2.setOriginalWidth(resultInfoJsonList.get(lastIndex)
									.getInt("origin_width"));
						} else {
							image2.setOriginal(true);
						}
					}
					imagebox.setImage(image2);
				}
				imagebox.setRotation(0.0);
				imageboxs.add(imagebox);
				ArrayList<Textbox> textboxs = new ArrayList<>();
				page = new Page();
				ArrayList<Decoration> decorations = new ArrayList<>();
				ArrayList<Color> colorboxs = new ArrayList<>();
				ArrayList<Shading> shadingboxs = new ArrayList<>();
				page.setHeight(page_list.get(0).getHeight());
				page.setWidth(page_list.get(0).getWidth());
				page.setImagebox_list(imageboxs);
				page.setTextbox_list(textboxs);
				page.setDecoration_list(decorations);
				page.setColorbox_list(colorboxs);
				page.setShadingbox_list(shadingboxs);
				page.setTemplate_name("copyright.default");
				page.setNum("copyright");
				page.setBackground_color("#fff");
				page.setType(8);
				this.photoBook.setCopyright(page);
			}

			File FileDir = Constants.getDirByName(
					PhotoBooksListActivity.this,
					Constants.tmp);
			String fileName = "mimo_"
					+ System.currentTimeMillis();

			File file1 = new File(FileDir, fileName);
			String pathUrl = getImageUrls(page,
					file1.getAbsolutePath(), targetWidth, targetHeight);
			int length1 = list.size();
			application_photoBookBeans.add(new PhotoBookBean(pathUrl, length1, false));
			bitMapList.add(pathUrl);

			// 预览图
			String preview = "mimopreview_"
					+ System.currentTimeMillis();
			File file2 = new File(FileDir, preview);
			String previewpath = getImageUrlsTopreivew(page,
					file2.getAbsolutePath(), targetWidth,
					targetHeight);
			previewList.add(previewpath);
			// Page count excludes one entry of bitMapList, so it is one less than the number of
			// stored thumbnails.
			photoBook.setPage_count(bitMapList.size() - 1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both lists are stored as JSON arrays of paths next to the serialized book, in the
		// cardstate row keyed by ID.
		newCropImg = new JSONArray(bitMapList).toString();
		previewnewCropImg = new JSONArray(previewList).toString();
		String statuslist = gson.toJson(photoBook);
		ContentValues values = new ContentValues();
		values.put("_statuslist", statuslist);
		values.put("_cropimg", newCropImg);
		values.put("_cropimgtopreview", previewnewCropImg);
		try {
			mDbManager.update("cardstate", new String[] { "_workid" },
					new String[] { "" + ID }, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The price is recalculated from the new worksPage after the book has been stored.
		price_six = getPrice(bookType, mPaperType, mBinding, worksPage, 6);
		// list is cleared and refilled from the copy rather than replaced, so holders of the same
		// list object see the new contents.
		list.clear();
		for (int i = 0; i < application_photoBookBeans.size(); i++) {
			list.add(application_photoBookBeans.get(i));
		}
		// Only the odd-count path of mode 1 updates the adapter here and shows the text message.
		// All other paths leave the refresh to the handler's message 6.
		if (updateAdapter) {
			ViewPagerAdapter.setData(list);
			selectPhotoNot(getResources().getString(R.string.photobooklist_text6));
		} else {
			handler.sendEmptyMessage(6);
		}
	}

}
