package com.dorlatec.mirilib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.common.PageVO;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * MiriBasicActivity is the root activity which defines common variables and
 * functions. Any class that extends MiriBasicActivity inherits the functions
 * and variables that are implemented here.
 */
public class MiriBasicActivity extends AppCompatActivity {

    /*
     * miriDB to get the instance of MiriDB class to initialize the data base and
     * to save, update, delete or select the records from data base
     * */
    protected MiriDB miriDB;

    /*
     * MiriVO is the model class holding the data of the current item
     */
    protected MiriVO table;

    protected String userImageBase64 = "";

    protected String appUserName = "";

    /**
     * <p>Gets dynamic number and format.
     */
    protected String getDynamicNumber() {

        // Removes spaces and hyphens, then adds a space after every fourth character, giving groups
        // of four. Example: "1234-5678-9012-3456" becomes "1234 5678 9012 3456". The input needs
        // at least 12 characters once they are removed, or one of the substring calls throws
        // StringIndexOutOfBoundsException.
        String dynamicNumber = table.getDynamicNumber().replace(" ", "").replace("-", "");

        String lead = dynamicNumber.substring(0, 4);

        String sec = dynamicNumber.substring(4, dynamicNumber.length());

        dynamicNumber = lead + " " + sec;

        // 9 is 4 digits, the space just added, then 4 more digits. Each split point moves by one
        // for every space already inserted.
        lead = dynamicNumber.substring(0, 9);

        sec = dynamicNumber.substring(9, dynamicNumber.length());

        dynamicNumber = lead + " " + sec;

        // 14 = 9 + 1 + 4, for the same reason.
        lead = dynamicNumber.substring(0, 14);

        sec = dynamicNumber.substring(14, dynamicNumber.length());

        dynamicNumber = lead + " " + sec;

        return dynamicNumber;
    }

    /*
     * RelativeLayout is the container it may contains a set of views - it is
     * used to hold the views
     */
    protected RelativeLayout relativeLayout;

    protected Integer position;

    /**
     * Webview used for display the MiriVO
     */
    protected WebView webView;

    /**
     * int variable will be useful to hold the width and height of the screen
     */
    protected int width, height;

    /**
     * <p>
     * The <code>loadVO</code> implementation is used to assign value to Model
     * object.
     */
    protected void loadVO() {

        // Position 0 is the default when no "miriposition" extra was sent. In that case, and when
        // the map is empty or lacks the key, table is left as it was.
        if (position > 0) {

            if (Common.miriVOs.size() > 0) {

                if (Common.miriVOs.containsKey(position)) {

                    table = Common.miriVOs.get(position);
                }
            }

        }
    }


    /*
     * Instantiates the configured database class via reflection.
     */ 

    protected void initializeDB(){
    	
    	if(Common.DB_CLASS != null){
    		
    		try {
				
				  // DB_CLASS needs a public constructor taking a Context. Any reflection failure
				  // is only printed, which leaves miriDB null.
				  miriDB = (MiriDB) Common.DB_CLASS.getConstructor(Context.class).newInstance(this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}    		
    	}
    }
    
    /**
     * <p>
     * The <code>loadIntent</code> implementation is used to
     * load the intent from one class to another class.
     *
     * @param classname
     */
    protected void loadIntent(Class classname) {

        loadIntent(classname, null, true, false);
    }

    /**
     * <p>
     * The <code>loadIntent</code> implementation is used to
     * load the intent from one class to another class.
     *
     * @param classname
     */
    protected void loadIntent(Class classname, boolean isPositionRequired) {

        loadIntent(classname, null, isPositionRequired, false);
    }

    /**
     * <p>
     * The <code>loadIntent</code> implementation is used to
     * load the intent from one class to another class.
     *
     * @param classname
     */
    protected void loadIntent(Class classname, boolean isPositionRequired, boolean isFlagsNeedsToClear) {

        loadIntent(classname, null, isPositionRequired, isFlagsNeedsToClear);
    }

    /**
     * <p>
     * The <code>loadIntent</code> implementation is used to
     * load the intent from one class to another class.
     *
     * @param classname
     */
    protected void loadIntent(Class classname, Map<String, Object> parameters, boolean isPositionRequired, boolean isFlagsNeedsToClear) {

        Intent intent = new Intent(this, classname);

        if (parameters != null && parameters.size() > 0) {

            for (Map.Entry<String, Object> entry : parameters.entrySet()) {

                // String is tested first because a String is also Serializable. This way it is
                // stored as a plain string extra and can be read back with getStringExtra.
                if (entry.getValue() instanceof String) {

                    intent.putExtra(entry.getKey(), (String) entry.getValue());

                } else if (entry.getValue() instanceof Serializable) {

                    // Values that are neither String nor Serializable are skipped without notice.
                    intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                }
            }
        }

        /*
         * sending position and object type to next intent
         */
        if (isPositionRequired) {

            // onCreate of the target reads this key with default 0, which loadVO treats as "no
            // item".
            intent.putExtra("miriposition", position);
        }

        /*
         * To clear the activity if any previous activity is in queue
         */
        if (isFlagsNeedsToClear) {

            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);

        if (isFlagsNeedsToClear) {

            // Finishing only after startActivity keeps this activity alive until the new one has
            // been requested.
            finish();
        }
    }

    /**
     * <p>
     * The <code>onCreate</code> implementation is to initialize
     * the activity and retrieve the position and object of miri data base
     * from the previous intent and this implementation also responsible to load
     * the item object from the passed item ID
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(Common.getAppLableName(this));

        // Read before loadVO, which depends on it. A missing extra gives 0.
        position = getIntent().getIntExtra("miriposition", 0);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The SYSTEM_UI layout flags exist only from API 16, so older versions use the window flag
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Width and height must be set before subclasses call any setDimensions overload that
        // reads them.
        loadDisplaymetrics();

        loadVO();
    }

    /**
     * <p>
     * The <code>loadDisplaymetrics</code> implementation is to
     * set required height and width values for layout, listview, wbview.
     */
    private void loadDisplaymetrics() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        /*
         * this is good for any device - proportionally getting width compare to
         * height
         */

         /* 508 X 320 */
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Reset on every call so that repeated calls scale from the reference size again instead
        // of from the previous result.
        width = 508;
        height = 320;

        /* getting origical metrics */
        int dmHeight = dm.heightPixels;

        /*
         * converting layout width
         */
        width = (width * dmHeight) / height;

        // Assigned only after width has been scaled, because that division still needs the
        // reference height of 320. Example: a screen 720 px tall gives width = 508 * 720 / 320 =
        // 1143, keeping the 508:320 ratio.
        height = dmHeight;
    }

    /**
     * <p>
     * The <code>setDimensions</code> implementation is setting
     * dimensions specific for the xml page and the loading webview to layout
     * <p>
     * <b>Note</b> 1. For Home page setting the image to background of the page
     * dynamically
     */

    /**
     * @param webView
     * @param pageType
     * @param relativeLayout update hardcoded dynamic content to respective fields and set
     *                       default size for the webview.
     */
    protected void setDimensions(WebView webView, RelativeLayout relativeLayout, String pageType) {

        setDimensions(webView, relativeLayout, pageType, true);
    }

    /**
     * @param webView
     * @param pageType update hardcoded dynamic content to respective fields and load
     *                 it into the webview.
     */
    protected void setDimensions(WebView webView, String pageType) {

        setDimensions(webView, pageType, true);
    }

    /**
     * @param webView
     * @param rl
     * @param pageType set background image and default size and then update miripagevo html text
     */
    protected void setDimensions(WebView webView, RelativeLayout rl, String pageType, boolean hide) {

        // This overload also recomputes the display metrics and requests landscape again.
        setDimensions(rl);

        loadImage(rl, pageType);

        // The "Password" page gets only its layout size and background. "Primary" never fills the
        // WebView; updatePage runs only for its side effects on userImageBase64, appUserName,
        // imagesUrl and userFullName, and its HTML is discarded.
        if (!pageType.equals("Password") && !pageType.equals("Primary")) {

            setDimensions(webView, pageType, hide);

        } else if (pageType.equals("Primary")) {

            updatePage(pageType);
        }
    }

    /**
     * <p>
     * The <code>setDimensions</code> implementation is
     * setting the default height and width set to the view
     *
     * @param webView
     * @param pageType
     */
    protected void setDimensions(WebView webView, String pageType, boolean hide) {

        // Transparent so the layout's background image shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Kept hidden while the content loads. A "QRCode" page stays invisible after loading.
        webView.setVisibility(View.INVISIBLE);

        /*
         * hiding horizontal and vertical scroll bars
         */

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // setLayerType exists only from API 11.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadDataWithBaseURL(null, updatePage(pageType), "text/html", "UTF-8", null);

        if (!pageType.equals("QRCode")) {

            webView.setVisibility(View.VISIBLE);
        }

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View view) {

                return true;
            }
        });

        webView.setLongClickable(false);

    }

    /**
     * <p>
     * The <code>setDimensions</code> implementation is to
     * set the webview height and width
     *
     * @param webView
     */
    protected void setDimensions(WebView webView) {

        webView.getLayoutParams().height = height;
        webView.getLayoutParams().width = width;
    }

    /**
     * <p>
     * The <code>setDimensions</code> implementation is setting the
     * relative layout and webview height and width dynamically
     *
     * @param relativeLayout
     * @param webView
     */
    protected void setDimensions(RelativeLayout relativeLayout, WebView webView, String title) {

        relativeLayout.getLayoutParams().height = height;
        relativeLayout.getLayoutParams().width = width;

        webView.getLayoutParams().height = height;
        webView.getLayoutParams().width = width;
    }

    /**
     * <p>
     * The <code>setDimensions</code> implementation is setting the
     * relative layout height and width dynamically
     *
     * @param relativeLayout
     */
    protected void setDimensions(RelativeLayout relativeLayout) {


        loadDisplaymetrics();

        relativeLayout.getLayoutParams().height = height;
        relativeLayout.getLayoutParams().width = width;
    }

    protected void setDimensions(ListView listView) {

        listView.getLayoutParams().height = height;
        listView.getLayoutParams().width = width;
    }

    /**
     * <p>
     * The <code>loadImage</code> implementation is to load the
     * image to the relative layout
     *
     * @param relativeLayout
     */
    protected void loadImage(RelativeLayout relativeLayout, String title) {

        // title must be a key of the page map, because the result is dereferenced without a null
        // check.
        PageVO miriPageVO = table.getMiriPageVOS().get(title);

        loadImage(relativeLayout, miriPageVO);
    }


    protected void loadImage(final RelativeLayout relativeLayout, final PageVO miriPageVO) {

        // Falls back to the default image when the page's image is null or blank, or when its
        // attribute name is "DefaultImage". getImageAttributeName must be non-null whenever an
        // image string is present.
        if ((miriPageVO.getBase64Image() != null && !miriPageVO.getBase64Image().trim().equals("") && !miriPageVO.getImageAttributeName().equals("DefaultImage"))) {

            byte[] decodedString = Base64.decode(miriPageVO.getBase64Image().getBytes(), Base64.DEFAULT);

            // decodeByteArray returns null if the bytes are not a decodable image.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            BitmapDrawable ob = new BitmapDrawable(decodedByte);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                relativeLayout.setBackground(ob);
            } else {

                relativeLayout.setBackgroundDrawable(ob);
            }

        } else {

            byte[] decodedString = Base64.decode(Common.getDefaultImageBase64(this).getBytes(), Base64.DEFAULT);

            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            BitmapDrawable ob = new BitmapDrawable(decodedByte);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                relativeLayout.setBackground(ob);
            } else {

                relativeLayout.setBackgroundDrawable(ob);
            }
        }
    }

    /**
     * <p>The <code>generateQRCode</code> implementation is to
     * generate QRCOde for given account information
     *
     * @param qrcodeImage
     */
    protected void generateQRCode(ImageView qrcodeImage) {

        try {

            StringBuilder qrCodeText = new StringBuilder();

            // Fields are joined in a fixed order: "%B", the number without hyphens, "^", the name,
            // "^", the expiry, literal text, then the CVV and the account number separated by
            // spaces, ending with "?0".
            if (Common.PRODUCT.equals(MiriProduct.MiriCard)) {

                qrCodeText.append("%B");

                qrCodeText.append(table.getDynamicNumber().replaceAll("-", ""));

                qrCodeText.append("^");

                qrCodeText.append(table.getUserFullName().trim());

                qrCodeText.append("^");

                // An "MM/YY" expiry becomes "MMYY".
                qrCodeText.append(table.getDisplayExpiry().trim().replace("/", ""));

                qrCodeText.append("101");

                qrCodeText.append(" ");

                qrCodeText.append(table.getCvv().trim());

                qrCodeText.append(" ");

                qrCodeText.append(table.getAccountNumber());

                qrCodeText.append("?0");

            } else {

                qrCodeText.append(table.getUserFullName());

                qrCodeText.append(" ");

                qrCodeText.append(table.getDynamicNumber().replaceAll("-", " "));
            }

            // Any exception, including a null field above, is only printed, and the ImageView
            // keeps its previous image.
            Bitmap bmp = Common.generateQRCode_general(qrCodeText.toString());

            qrcodeImage.setImageBitmap(bmp);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * <p>
     * The <code>updatePage</code> implementation is for updating the html content with dynamic variables
     *
     * @param requestedPageName key of the page whose html is updated
     */
    protected String updatePage(String requestedPageName) {

        String htmlText = "";

        // Returns "" when the map is null or has no such page. The XML template is still parsed
        // whenever the map is non-null.
        if (table.getMiriPageVOS() != null) {

            /*
             * Below condition is used to check whether the page map contains the
             * values of given parameter as a key and if exists assigning the
             * values to variables
             */

            if (table.getMiriPageVOS().containsKey(requestedPageName)) {

                PageVO miriPageVO = table.getMiriPageVOS().get(requestedPageName);

                htmlText = miriPageVO.getInnerHtml();

                // Only the first MiriNumber tag is rewritten. Its inner text is replaced with the
                // formatted number, and the tag gets a fixed id.
                int startIndex = htmlText.indexOf("<mirivar datafield=\"MiriNumber\"");

                if (startIndex != -1) {

                    String afterNumberTag = htmlText.substring(startIndex);

                    int endIndex = afterNumberTag.indexOf("</mirivar>");

                    if (endIndex != -1) {

                        afterNumberTag = afterNumberTag.substring(endIndex + "</mirivar>".length());

                        startIndex = htmlText.indexOf("<mirivar datafield=\"MiriNumber\"");

                        if (startIndex != -1) {

                            String dynamicNumber = getDynamicNumber();

                            if (dynamicNumber != null) {

                                dynamicNumber = dynamicNumber.replaceAll("-", " ");
                            }

                            // Example: a<mirivar datafield="MiriNumber">x</mirivar>b becomes
                            // a<mirivar datafield="MiriNumber" id="mirIDNB">1234 5678 9012
                            // 3456</mirivar>b.
                            htmlText = htmlText.substring(0, startIndex) + "<mirivar datafield=\"MiriNumber\" id=\"mirIDNB\">" + dynamicNumber + "</mirivar>" + afterNumberTag;
                        }
                    }
                }

                // CVV, expiry, photo and user-name handling apply only to the "Primary" page.
                if (requestedPageName.equals("Primary")) {

                    if (htmlText.contains("<mirivar datafield=\"MiriCVV\"")) {

                        startIndex = htmlText.indexOf("<mirivar datafield=\"MiriCVV\"");

                        String afterCvvTag = htmlText.substring(startIndex);

                        int endIndex = afterCvvTag.indexOf("</mirivar>");

                        if (endIndex != -1) {

                            afterCvvTag = afterCvvTag.substring(endIndex + "</mirivar>".length());

                            startIndex = htmlText.indexOf("<mirivar datafield=\"MiriCVV\"");

                            if (startIndex != -1) {

                                // Same splice as for the number: everything from the first CVV tag
                                // through its first closing tag is replaced.
                                htmlText  = htmlText.substring(0, startIndex) + "<mirivar datafield=\"MiriCVV\" id=\"miriCardCvv\">" + table.getCvv().trim() + "</mirivar>" + afterCvvTag;
                            }
                        }
                    }

                    if (htmlText.contains("<mirivar datafield=\"MiriExpireDate\"")) {

                        startIndex = htmlText.indexOf("<mirivar datafield=\"MiriExpireDate\"");

                        String afterExpiryTag = "";

                        String expiryDateString = table.getDisplayExpiry();

                        if (startIndex != -1) {

                            afterExpiryTag = htmlText.substring(startIndex);

                            int endIndex = afterExpiryTag.indexOf("</mirivar>");

                            if (endIndex != -1) {

                                afterExpiryTag = afterExpiryTag.substring(endIndex + "</mirivar>".length());

                                startIndex = htmlText.indexOf("<mirivar datafield=\"MiriExpireDate\"");


                                // The expiry is inserted exactly as stored, without reformatting.
                                htmlText = htmlText.substring(0, startIndex) + "<mirivar datafield=\"MiriExpireDate\" id=\"miriCardExpiryDate\">" + expiryDateString + "</mirivar>" + afterExpiryTag;

                            }
                        }
                    }

                    String completeImageSrcString = "<img class=\"inratio imgcls\" name=\"UserPhoto\" width=\"100%\" src=\"data:image/gif;base64,";

                    if (htmlText.contains(completeImageSrcString)) {

                        startIndex = htmlText.indexOf(completeImageSrcString);

                        String fromPhotoTag = htmlText.substring(startIndex);

                        int endIndex = fromPhotoTag.indexOf("\">");

                        if (endIndex != -1) {

                            // Keeps the base64 text between the data-URI prefix and the next
                            // quote-plus-bracket.
                            userImageBase64 = fromPhotoTag.substring(completeImageSrcString.length(), endIndex);
                        }
                    }

                    if (Common.PRODUCT == MiriProduct.MiriCard) {

                        // Only when imagesUrl looks like a web address or is empty is it replaced
                        // by the user name taken from the page.
                        if (table.getImagesUrl().contains("http") || table.getImagesUrl().contains(".com") || table.getImagesUrl().equals("")) {

                            if (htmlText.contains("<span class=\"S01\">")) {

                                startIndex = htmlText.indexOf("<span class=\"S01\">");

                                String fromNameSpan = htmlText.substring(startIndex);

                                int endIndex = fromNameSpan.indexOf("</span>");

                                if (endIndex != -1) {

                                    // Text of the first S01 span, trimmed. If no span is found,
                                    // appUserName keeps its value from an earlier call.
                                    appUserName = fromNameSpan.substring("<span class=\"S01\">".length(), endIndex).trim();
                                }
                            }

                            // A span that still holds an unreplaced mirivar tag clears imagesUrl
                            // instead.
                            if (!appUserName.trim().contains("<mirivar")) {

                                table.setImagesUrl(appUserName);

                            } else {

                                table.setImagesUrl("");
                            }
                        }
                    }
                }

                // String.replace swaps every occurrence. A null image falls back to a bundled
                // drawable encoded in the given format.
                if (htmlText.contains("[MiriImage,Image1]")) {

                    htmlText = htmlText.replace("[MiriImage,Image1]", "data:image/bmp;base64," + (table.getImage1() == null ? Common.getDefaultImageString(this, R.drawable.miri_android_default, Bitmap.CompressFormat.JPEG) : table.getImage1()));
                }

                if (htmlText.contains("[MiriImage,ICON1]")) {

                    htmlText = htmlText.replace("[MiriImage,ICON1]", "data:image/bmp;base64," + (table.getIcon1() == null ? Common.getDefaultImageString(this, Common.getDefaultProductIcon(), Bitmap.CompressFormat.PNG) : table.getIcon1()));
                }

                if (htmlText.contains("[MiriImage,ICON2]")) {

                    htmlText = htmlText.replace("[MiriImage,ICON2]", "data:image/bmp;base64," + (table.getIcon2() == null ? Common.getDefaultImageString(this, R.drawable.icon2, Bitmap.CompressFormat.PNG) : table.getIcon2()));
                }

                if (htmlText.contains("[MiriImage,DefaultImage]")) {

                    htmlText = htmlText.replace("[MiriImage,DefaultImage]", "data:image/bmp;base64," + Common.getDefaultImageString(this, R.drawable.miri_android_default, Bitmap.CompressFormat.JPEG));
                }
            }

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            // keep external entities out of the template parsing
            try {

                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);

                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            } catch (ParserConfigurationException e) {

                // If the parser rejects either feature, this is only printed and parsing
                // continues.
                e.printStackTrace();
            }

            try {

                DocumentBuilder db = dbFactory.newDocumentBuilder();

                InputSource inputSource = new InputSource();

                inputSource.setCharacterStream(new StringReader(table.getXmlTemplate()));

                Document doc = db.parse(inputSource);

                XPath xPath = XPathFactory.newInstance().newXPath();

                String expression = "//product";

                // Evaluates to the first product element in document order.
                Node firstNode = (Node) xPath.compile(expression).evaluate(doc, XPathConstants.NODE);

                // A product element without a UserFullName attribute leaves the stored name as it is.
                if (firstNode != null && firstNode.getAttributes().getNamedItem("UserFullName") != null) {

                    String userFullName = firstNode.getAttributes().getNamedItem("UserFullName").getNodeValue();

                    // Example: "A+B" becomes "A B". This overwrites userFullName on every call, so
                    // later QR codes use the parsed name.
                    userFullName = userFullName.replace("+", " ");

                    table.setUserFullName(userFullName);
                }

            } catch (ParserConfigurationException e) {

                e.printStackTrace();

            } catch (XPathExpressionException e) {

                e.printStackTrace();

            } catch (SAXException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return htmlText;
    }
}
