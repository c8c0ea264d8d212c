/*
 * Static helpers and shared global state for the library. Stored records are converted to and from
 * value objects, and reload() rebuilds the in-memory miriVOs map from the database, calling
 * bifurcatePages() on each record to split its XML template into page objects. The PRODUCT and
 * isVault fields select which drawables, names and codes the other helpers return. Other helpers
 * cover QR bitmaps, one shared countdown timer, SHA hex strings, alert dialogs, Java serialization
 * and date formatting. Everything is static, so these fields are shared by every caller in the
 * process.
 */
package com.dorlatec.mirilib.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.callback.IMiriCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Common {


    public static Class HOME_CLASS;

    /**
     * Must name a MiriDB subclass with a public constructor taking a Context; getDatabaseObject()
     * builds instances from it by reflection.
     */
    public static Class DB_CLASS;

    public static final int SOAP_PORT = 443;

    /**
     * Opaque ARGB colours used for the dark and light modules of the generated QR bitmap.
     */
    public static final int BLACK = 0xFF000000;
    public static final int WHITE = 0xFFFFFFFF;

    public static final String l_ivkey = "nsb78dhqtf5p3ojr";
    public static final String l_key = "bgt56yhnmju712ws";

    /**
     * Filled only by reload(), keyed by the record's 1-based position in the list returned by
     * getAllRecords().
     */
    public static final Map<Integer,MiriVO> miriVOs = new HashMap<>();
    /**
     * Selects the product whose resources, name and code the helpers below return; defaults to
     * MiriID.
     */
    public static MiriProduct PRODUCT = MiriProduct.MiriID;
    public static boolean isVault = false;
    /**
     * Entry i of PRODUCT_NAME and PRODUCT_CODE both belong to the enum constant whose ordinal is
     * i, so both arrays must follow the enum's declaration order. For example, index 1 pairs
     * "MiriCard" with "01".
     */
    public static final String[] PRODUCT_NAME = {"MiriID","MiriCard","MiriToken","MiriTokenID"};
    public static final String[] PRODUCT_CODE = {"02","01","03","04"};
    /**
     * Holds the single countdown started by startTimer(); stopTimer() cancels it and sets it back
     * to null.
     */
    public static CountDownTimer TIMER;
    public static String APP_VERSION = "App Ver: av ";

    // Timer durations keyed by index
    public static final Map<Integer,Integer> timerMap = new HashMap<>();

    static {
        // Values are milliseconds for keys 0 to 36; keys 0 and 36 both hold 98000, and the others
        // rise from 3000 at key 1.
        timerMap.put(0, 98000);
        timerMap.put(1, 3000);
        timerMap.put(2, 6000);
        timerMap.put(3, 8000);
        timerMap.put(4, 11000);
        timerMap.put(5, 14000);
        timerMap.put(6, 16000);
        timerMap.put(7, 19000);
        timerMap.put(8, 22000);
        timerMap.put(9, 24000);
        timerMap.put(10, 27000);
        timerMap.put(11, 30000);
        timerMap.put(12, 32000);
        timerMap.put(13, 35000);
        timerMap.put(14, 38000);
        timerMap.put(15, 40000);
        timerMap.put(16, 43000);
        timerMap.put(17, 45000);
        timerMap.put(18, 48000);
        timerMap.put(19, 51000);
        timerMap.put(20, 53000);
        timerMap.put(21, 56000);
        timerMap.put(22, 59000);
        timerMap.put(23, 62000);
        timerMap.put(24, 65000);
        timerMap.put(25, 67000);
        timerMap.put(26, 70000);
        timerMap.put(27, 72000);
        timerMap.put(28, 75000);
        timerMap.put(29, 77000);
        timerMap.put(30, 80000);
        timerMap.put(31, 82000);
        timerMap.put(32, 86000);
        timerMap.put(33, 88000);
        timerMap.put(34, 90000);
        timerMap.put(35, 93000);
        timerMap.put(36, 98000);
    }

    /**
     * Copies each stored column onto a new value object. The background image goes to image1, and
     * iconOne and iconTwo go to icon1 and icon2. The page map, panel list and page counts are not
     * copied; bifurcatePages() must rebuild them, as reload() does.
     */
    public static MiriVO getMiriVOObject(MiriDBObject table){

        MiriVO vo = new MiriVO();
        vo.setEncoderToken(table.getEncoderToken());
        vo.setIssuerName(table.getIssuerName());
        vo.setImage1(table.getBackgroundImage());
        vo.setIcon1(table.getIconOne());
        vo.setIcon2(table.getIconTwo());
        vo.setSdrSeedData(table.getSdrSeedData());
        vo.setMaxAppFailures(table.getMaxAppFailures());
        vo.setPasswordMismatchCount(table.getPasswordMisMatchCount());
        vo.setActivationUrl(table.getActivationUrl());
        vo.setReActivationUrl(table.getReActivationUrl());
        vo.setDecoderUrl(table.getDecoderUrl());
        vo.setEncoderUrl(table.getEncoderUrl());
        vo.setManagementUrl(table.getManagementUrl());
        vo.setImagesUrl(table.getImagesUrl());
        vo.setXmlTemplate(table.getXmlTemplate());
        vo.setActivationCode(table.getActivationCode());
        vo.setIssuerURL(table.getIssuerURL());
        vo.setLoginURL(table.getLoginURL());
        vo.setUserFullName(table.getUserFullName());
        vo.setExpiryString(table.getExpiryString());
        vo.setCvv(table.getCvv());
        vo.setDisplayExpiry(table.getDisplayExpiry());
        vo.setRemainingMonths(table.getRemainingMonths());
        vo.setAccountNumber(table.getAccountNumber());
        vo.setExpiryDate(table.getExpiryDate());
        vo.setDurationMonths(table.getDurationMonths());
        vo.setAppDisplayName(table.getAppDisplayName());
        vo.setErrorMessage(table.getErrorMessage());
        vo.setIsNew(table.getIsNew());

        return vo;

    }

    /**
     * Reverse of getMiriVOObject(): it copies the same fields with the same renamings. Page data
     * derived from the XML template is not stored.
     */
    public static MiriDBObject getDbObject(MiriVO vo){

        MiriDBObject dbObject = new MiriDBObject();

        dbObject.setEncoderToken(vo.getEncoderToken());
        dbObject.setIssuerName(vo.getIssuerName());

        dbObject.setBackgroundImage(vo.getImage1());
        dbObject.setIconOne(vo.getIcon1());
        dbObject.setIconTwo(vo.getIcon2());
        dbObject.setSdrSeedData(vo.getSdrSeedData());
        dbObject.setDurationMonths(vo.getDurationMonths());
        // If reading or setting the failure limit throws, a limit of 3 is stored instead, so the
        // conversion still finishes.
        try{
            dbObject.setMaxAppFailures(vo.getMaxAppFailures());
        } catch (Exception ex){
            dbObject.setMaxAppFailures(3);
        }

        dbObject.setPasswordMisMatchCount(vo.getPasswordMismatchCount());
        dbObject.setActivationUrl(vo.getActivationUrl());
        dbObject.setReActivationUrl(vo.getReActivationUrl());
        dbObject.setDecoderUrl(vo.getDecoderUrl());
        dbObject.setEncoderUrl(vo.getEncoderUrl());
        dbObject.setManagementUrl(vo.getManagementUrl());
        dbObject.setImagesUrl(vo.getImagesUrl());
        dbObject.setXmlTemplate(vo.getXmlTemplate());
        dbObject.setActivationCode(vo.getActivationCode());
        dbObject.setIssuerURL(vo.getIssuerURL());
        dbObject.setLoginURL(vo.getLoginURL());
        dbObject.setUserFullName(vo.getUserFullName());
        dbObject.setExpiryString(vo.getExpiryString());
        dbObject.setCvv(vo.getCvv());
        dbObject.setDisplayExpiry(vo.getDisplayExpiry());
        dbObject.setRemainingMonths(vo.getRemainingMonths());
        dbObject.setAccountNumber(vo.getAccountNumber());
        dbObject.setExpiryDate(vo.getExpiryDate());

        dbObject.setAppDisplayName(vo.getAppDisplayName());
        dbObject.setErrorMessage(vo.getErrorMessage());
        dbObject.setIsNew(vo.getIsNew());

        return dbObject;
    }

    /**
     * Does nothing when miriDB is null. Otherwise the old entries are dropped first, so records
     * deleted from the database do not survive in miriVOs. A null list leaves the map empty.
     */
    public static void reload(MiriDB miriDB) {
        if(miriDB != null) {
            if (miriVOs.size() > 0) {
                miriVOs.clear();
            }
            List<MiriVO> miriVOList = miriDB.getAllRecords();
            if (miriVOList != null) {
                for (int i = 0; i <miriVOList.size(); i++) {
                    // Pages are parsed before the object is published in the map, so readers of
                    // miriVOs see page data already in place. Example: three records become keys
                    // 1, 2 and 3.
                    bifurcatePages(miriVOList.get(i));
                    miriVOs.put(i + 1, miriVOList.get(i));
                }
            }
        }
    }

    public static String getProductName(){
        // Uses the ordinal as an index, so a null PRODUCT throws a NullPointerException.
        return PRODUCT_NAME[PRODUCT.ordinal()];
    }

    public static String getProductCode()
    {
        return PRODUCT_CODE[PRODUCT.ordinal()];
    }

    /**
     * Loads the bundled default drawable and returns it as a Base64 JPEG at quality 100.
     * Base64.DEFAULT inserts line breaks into the output. A drawable that is not a BitmapDrawable
     * makes the cast throw ClassCastException.
     */
    public static String getDefaultImageBase64(AppCompatActivity appCompatActivity){
        Drawable img = appCompatActivity.getResources().getDrawable(R.drawable.miri_android_default);
        Bitmap bitmap = ((BitmapDrawable)img).getBitmap();

        byte[] bytes = null;
        String base64Image = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bytes = baos.toByteArray();
        base64Image = Base64.encodeToString(bytes, Base64.DEFAULT);

        if(base64Image == null) { base64Image = ""; }

        return base64Image;
    }

    /**
     * Same as getDefaultImageBase64() but for any drawable id and any compression format. Quality
     * 100 only matters for lossy formats such as JPEG.
     */
    public static String getDefaultImageString(Context context, int id, Bitmap.CompressFormat compressFormat)
                    {
                        Drawable img = context.getResources().getDrawable(id);
                        Bitmap bitmap = ((BitmapDrawable)img).getBitmap();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(compressFormat, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        return encoded;
                    }

    /**
     * method to return default page for a product
     * */
    public static int getDefaultBackgroundPage()
    {
        // Stays 0 when PRODUCT matches no case, and 0 is not a valid resource id. The same holds
        // for the three lookups below.
        int id = 0;
        switch (PRODUCT)
        {
            case MiriCard:
                id = R.drawable.miricard_page;
                break;
            case MiriID:
                id = R.drawable.miriid_page;
                break;
            case MiriToken:
                id = R.drawable.miritoken_page;
                break;
            case MiriTokenID:
                id = R.drawable.miritokenid_page;
                break;
        }

        return id;
    }

    public static int getIntroductionPage()
    {
        int id = 0;
        switch (PRODUCT)
        {
            case MiriCard:
                id = R.drawable.miricard_intro;
                break;
            case MiriID:
                id = R.drawable.miriid_intro;
                break;
            case MiriToken:
                id = R.drawable.miritoken_intro;
                break;
            case MiriTokenID:
                id = R.drawable.miritokenid_intro;
                break;
        }

        return id;
    }

    public static int getDefaultProductIcon()
    {
        int id = 0;
        switch (PRODUCT)
        {
            case MiriCard:
                id = R.drawable.launcher_card_icon;
                break;
            case MiriID:
                id = R.drawable.launcher_id_icon;
                break;
            case MiriToken:
                id = R.drawable.launcher_token_icon;
                break;
            case MiriTokenID:
                id = R.drawable.launcher_tokenid_icon;
                break;
        }

        return id;
    }

    public static int getDefaultVaultProductIcon()
    {
        int id = 0;
        switch (PRODUCT)
        {
            case MiriCard:
                id = R.drawable.card_vault_icon;
                break;
            case MiriID:
                id = R.drawable.id_vault_icon;
                break;
            case MiriToken:
                id = R.drawable.token_vault_icon;
                break;
            case MiriTokenID:
                id = R.drawable.tokenid_vault_icon;
                break;
        }

        return id;
    }

    /**
     * Produces a QR bitmap for data encoded as UTF-8, with no quiet-zone margin added by the
     * hints.
     */
    public static Bitmap generateQRCode_general(String data) throws WriterException {
        // The hints control encoding, size, border, scaling etc.
        Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        // Set size of the QR code in pixels.
        final int size = 160;
        // Encode data as QR code
        BitMatrix matrix = new MultiFormatWriter().encode(data,
                BarcodeFormat.QR_CODE, size, size, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row, so module (x, y) lands at y*width + x. With width 160,
            // (3, 2) lands at index 323.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ?
                        BLACK : WHITE;
            }
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setPixels(pixels, 0, width, 0, 0, width, height);

        return image;
    }

    /**
     * Starts a countdown that ticks once a second. With a callback, each tick passes the remaining
     * milliseconds and the finish passes null. Without a callback, the finish opens
     * PasswordActivity instead. The new timer replaces whatever TIMER referenced.
     */
    public static void startTimer(long millisInFuture, final Context context, final int position, final IMiriCallBack mc) {
        TIMER = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(mc != null){
                    mc.onExecutionCompleted(millisUntilFinished, null);
                }
            }

            @Override
            public void onFinish() {
                if (mc == null) {
                    // Clearing the task and adding NEW_TASK lets a non-Activity context start it
                    // and leaves the password screen alone in a fresh task. "miriposition" passes
                    // on which record the timer was started for.
                    Intent intent = new Intent(context, PasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("miriposition", position);
                    context.startActivity(intent);
                } else {
                    mc.onExecutionCompleted(null, null);
                }
            }
        }.start();
    }

    public static void startTimer(long millisInFuture, final Context context, final int position) {
        startTimer(millisInFuture, context, position,null);
    }

    /**
     * Safe to call repeatedly; once TIMER is null, later calls do nothing.
     */
    public static void stopTimer() {
        if (TIMER != null) {
            TIMER.cancel();
            TIMER = null;
        }
    }

    /**
     * Parses the record's XML template and builds one PageVO per "page" element, keyed by its
     * panel attribute. Any parse, configuration or read error is only printed, and then no field
     * of miriVO is changed.
     */
    public static void bifurcatePages(MiriVO miriVO) {

        String xmlTemplateStr = miriVO.getXmlTemplate();
        Map<String, PageVO> pageVOMap = new HashMap<String, PageVO>();

        try {
            // Create the document builder
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // Parse the contents in the document
            Document doc = documentBuilder.parse(new InputSource(new StringReader(xmlTemplateStr)));

            // Get the nodes with tag "page"
            NodeList pageNodes = doc.getElementsByTagName("page");
            //Set number of pages attribute in Miri Pojo
            int totalPages = pageNodes.getLength();
            // Counts every page element, including any whose panel name repeats.
            miriVO.setNumberOfPages(totalPages);
            List<String> panelList = new ArrayList<>();
            int addlPagesCount = 0;

            // Loop through the nodes
            for (int y = 0; y < pageNodes.getLength(); y++) {
                // Get the child node at level 'y'
                Node nNode = pageNodes.item(y);

                // Check for the type attribute of the node
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    // Get the element of the node
                    Element ele = (Element) nNode;
                    String panel = ele.getAttribute("panel");
                    String image = ele.getAttribute("image");
                    String icon = ele.getAttribute("icon");
                    // The six built-in panel names, compared without case, are fixed pages; any
                    // other panel counts as an additional page.
                    boolean additional = true;

                    if(panel.equalsIgnoreCase("QRCode") || panel.equalsIgnoreCase("Primary") || panel.equalsIgnoreCase("Support") || panel.equalsIgnoreCase("Welcome") || panel.equalsIgnoreCase("Password") || panel.equalsIgnoreCase("SelectPayment"))
                    {
                        additional = false;
                    }
                    String innerHtml = getNodeString(ele.getElementsByTagName("html").item(0));
                    PageVO pageVO = new PageVO();
                    pageVO.setAdditional(additional);
                    // Additional pages get 1-based positions in document order. For pages Welcome,
                    // Primary, Offers, Terms: Offers gets 1, Terms gets 2, panelList is [Offers,
                    // Terms], the count is 2 and numberOfPages is 4.
                    if(additional)
                    {
                        addlPagesCount++;
                        pageVO.setAdditionalPosition(addlPagesCount);
                        panelList.add(panel);
                    }
                    // getAttribute returns an empty string for an absent attribute, so blank or
                    // missing icon and image names are stored as null.
                    pageVO.setIconAttributeName((icon == null || icon.trim().equals("") ? null : icon));
                    pageVO.setImageAttributeName((image == null || image.trim().equals("") ? null : image));
                    pageVO.setViewType(panel);
                    pageVO.setInnerHtml(innerHtml);
                    if(pageVO.getImageAttributeName() != null)
                    {
                        // Only pages that name an image receive the record's background image as
                        // their Base64 image.
                        pageVO.setBase64Image(miriVO.getImage1());
                    }
                    // A repeated panel name replaces the earlier PageVO in the map, but the
                    // additional count and panelList still include both.
                    pageVOMap.put(panel,pageVO);
                }
            }
            miriVO.setMiriPageVOS(pageVOMap);
            miriVO.setPanelList(panelList);
            miriVO.setAdditionalPagesCount(addlPagesCount);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes a DOM node to markup with an identity transform and no XML declaration. A
     * transform error is swallowed, and whatever was written so far is returned, possibly an empty
     * string.
     */
    public static String getNodeString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
        }
        return sw.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * uppercase hex.
     */
    public static String generateSHA(String strToSha, boolean isSHA256) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(isSHA256 ? "SHA-256" : "SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.reset();
        byte[] resultByte =  messageDigest.digest(strToSha.getBytes());
        // The width is twice the digest length, so SHA-256 gives "%064X" and SHA-1 gives "%040X".
        // The zero padding keeps the leading zero bytes that BigInteger would drop.
        String formatVal = "%0" + (resultByte.length*2) + "X";

        byte[] utf8 = String.format(formatVal, new BigInteger(1, resultByte)).getBytes(Charset.forName("UTF-8"));
        for(int i = 0; i < utf8.length; i++)
        {
            if((utf8[i] <= 31 || utf8[i] >= 253) && utf8[i] != 9 && utf8[i] != 10 && utf8[i] != 13)
            {
                utf8[i] = 32;
            }
        }
        return  new String(utf8);
    }

    /**
     * Repeatedly prefixes a counter until the SHA-256 hex no longer ends in A0, 00, 0A or AA. For
     * example, if "pw" hashes to a value ending in 0A, it becomes "0-pw"; if that ends in AA, it
     * becomes "1-0-pw". The first input whose hash ends otherwise is returned unchanged.
     */
    public static String checkPasswordCase(String nPwd) {

        String pwd = nPwd;
        boolean result;
        int i = 0;
        do {
            result = true;
            String n_sha256 = Common.generateSHA(pwd, true);
            String lastChars = n_sha256.substring(n_sha256.length() - 2);
            switch (lastChars) {
                case "A0":
                case "00":
                case "0A":
                case "AA":
                    pwd = String.valueOf(i) + "-" + pwd;
                    i++;
                    break;
                default:
                    result = false;
                    break;
            }
        } while (result);

        return pwd;
    }

    /**
     * Shows a modal alert that back and outside taps cannot dismiss. The OK listener does nothing
     * itself; AlertDialog buttons dismiss the dialog on their own.
     */
    public static void showDialog(String Title, String mesg,final AppCompatActivity activity)
            {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(Title);
            builder.setMessage(mesg)
            .setCancelable(false)
            .setPositiveButton("OK", new
            DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            }

    /**
     * Same dialog with the fixed title "Alert"; it accepts any Activity rather than only an
     * AppCompatActivity.
     */
    public static void showDialog(String mesg,final Activity activity)
            {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Alert");
            builder.setMessage(mesg)
            .setCancelable(false)
            .setPositiveButton("OK", new
            DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            }

    /**
     * Returns null when the intent has no extras or lacks the key, so callers must check for null
     * and cast the result themselves.
     */
    public static Object getIntentParameter(Intent intent, String param)
    {
        Object result = null;
        if(intent.getExtras() != null && intent.getExtras().containsKey(param))
        {
            result = intent.getExtras().get(param);
        }

       return result;
    }

    /**
     * A null date gives an empty string. Formatting uses the default locale, and a bad pattern
     * makes applyPattern throw IllegalArgumentException.
     */
    public static String convertDateToStr(Date d_date, String format) {

        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.setLenient(false);
        formatter.applyPattern(format);

        return d_date == null ? "" : formatter.format(d_date);
    }

    /**
     * Substitutes each character by position: the index of the character in source2 picks the
     * character at the same index in source1.
     */
    public static String getExpiryString(String code) {

        StringBuilder expiry = new StringBuilder();
        try {
            String source1 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz:/'! .#";
            String source2 = "AyC#EFGHIJUVWXYZa!cdzpq:s/uvwxefghijklmnKL NOPQRST01'3456.89Bort2bM7D";

            for (int i = 0; i < code.length(); i++) {
                String sub = code.substring(i, i + 1);
                // A character absent from source2 gives -1, so substring throws. The catch then
                // returns only the characters translated before it, and a null code returns an
                // empty string.
                int jPos = source2.indexOf(sub);
                String valPiece = source1.substring(jPos, jPos + 1);
                expiry.append(valPiece);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return expiry.toString();
    }

    /**
     * The isVault flag chooses between the vault and regular app name for the current product; the
     * result is null if PRODUCT matches none of the four.
     */
    public static String getAppLableName(Context context) {
        String appName = null;
        if (Common.PRODUCT.equals(MiriProduct.MiriID)) {
            appName = isVault ? context.getResources().getString(R.string.miriid_vault_app_name) : context.getResources().getString(R.string.miriid_app_name);
        } else if (Common.PRODUCT.equals(MiriProduct.MiriCard)) {
            appName = isVault ? context.getResources().getString(R.string.miricard_vault_app_name) : context.getResources().getString(R.string.miricard_app_name);
        } else if (Common.PRODUCT.equals(MiriProduct.MiriToken)) {
            appName = isVault ? context.getResources().getString(R.string.miritoken_vault_app_name) : context.getResources().getString(R.string.miritoken_app_name);
        } else if (Common.PRODUCT.equals(MiriProduct.MiriTokenID)) {
            appName = isVault ? context.getResources().getString(R.string.miritokenid_vault_app_name) : context.getResources().getString(R.string.miritokenid_app_name);
        }
        return appName;
    }

    /**
     * Returns the full printed stack trace, including causes, as one string.
     */
    public static String getExceptionDetails(Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String exDetails = sw.toString();

        return exDetails;
    }

    /**
     * Returns null when DB_CLASS is unset or when construction fails for any reason, such as no
     * public (Context) constructor; construction failures are not logged.
     */
    public static MiriDB getDatabaseObject(Context context)
    {
        MiriDB miriDB = null;
        try{

            if(DB_CLASS != null)
            {
                Constructor<MiriDB> constructor = DB_CLASS.getConstructor(Context.class);
                miriDB = constructor.newInstance(context);
            }
            else {
                Log.e("Common","DB Class Empty");
            }


        }
        catch (Exception ex)
        {
            miriDB = null;
        }

        return miriDB;
    }

    ////////////////Serialization//////////////////////
    public static byte[] serializeObject(Object o) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] objectBytes = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(o);
            // Closing flushes the object stream's buffer into bos; reading the bytes before
            // closing could miss data. A non-serializable object throws NotSerializableException,
            // an IOException, so the method returns null.
            out.close();

            // Get the bytes of the serialized object
            objectBytes = bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
        return objectBytes;
    }

    ////////////////Deserialization////////////////////
    public static Object deserializeObject(byte[] objectBytes) {
        Object object = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(objectBytes));
            object = in.readObject();
            in.close();

            return object;
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
    }

    /**
     * Sets remaining months from calendar month fields only, ignoring days. The expiry is moved
     * back one day first, so an expiry on the 1st counts toward the previous month. Example: today
     * in March, expiry on 1 June of the next year, day before 31 May, so 12 + 4 − 2 = 14. An
     * expired date gives a negative number.
     */
    public static void updateRemainingMonths(MiriVO miriVO)
    {
        Date currentDate = new Date();

        Calendar calendar1 = new GregorianCalendar();
        calendar1.setTime(currentDate);

        Calendar calendar2 = new GregorianCalendar();
        calendar2.setTime(miriVO.getExpiryDate());
        calendar2.add(Calendar.DATE, -1);

        int diffYear = calendar2.get(Calendar.YEAR) - calendar1.get(Calendar.YEAR);
        int diffMonth = diffYear * 12 + calendar2.get(Calendar.MONTH) - calendar1.get(Calendar.MONTH);

        miriVO.setRemainingMonths(diffMonth);

    }

    /**
     * Converts "HH:mm:ss" to "hh:mm a", for example "13:05:09" to "01:05 PM", with the AM/PM
     * marker in the default locale. On a parse failure it returns an empty string.
     */
    public static String Convert24to12(String time)
    {
        String formattedDate = "";
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a");

            formattedDate = outFormat.format(inFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public static String getTodaysDate()
    {
        Calendar c = Calendar.getInstance();
        // Each field is two digits, giving month.day.year.
        SimpleDateFormat df = new SimpleDateFormat("MM.dd.yy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public static String getCurrentTime()
    {
        Calendar c = Calendar.getInstance();
        // The fields are not zero-padded and a space trails them, for example "9:5:7 ". The
        // lenient parse in Convert24to12 still accepts this and gives "09:05 AM".
        String CurrentTime = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND)+" ";
        CurrentTime = Convert24to12(CurrentTime);

        return CurrentTime;
    }

    /**
     * Get days, hours, minutes or seconds as a long given a date range
     *
     * @param date1
     * @param date2
     * @param timeUnit
     * @return - time component between the two dates
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // Positive when date2 is later than date1. TimeUnit.convert truncates toward zero, so 90
        // minutes in HOURS gives 1.
        long diffInMillies = date2.getTime() - date1.getTime();

        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

}
