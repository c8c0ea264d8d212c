/*
 * Stores card-vault records, transaction journal entries and seed rows in a local SQLite database
 * through Android's SQLiteOpenHelper, and implements the MiriDB interface. Vault writes store only
 * the activation code plus a Base64 serialized MiriDBObject in the image3 column. Vault reads
 * prefer that blob and fall back to filling a MiriVO from the individual columns when image3 is
 * null or does not deserialize. Journal rows are found, updated and deleted by their binValue, and
 * listed per activation code. Each method opens its own database handle and closes it before
 * returning, so no connection is shared between calls; updateSeedData chains
 * getRecordByActivationCode, deleteRecord and addRecord in that order.
 */
package com.dorlatec.MiriCardVault.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriDBObject;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.common.PageVO;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MiriDBHandler extends SQLiteOpenHelper implements MiriDB {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "miriVaultManager";

    // Table names
    private static final String TABLE_MIRI_VAULT = "miriVaultTable";
    private static final String TABLE_MIRI_JOURNAL = "miriJournalTable";
    private static final String TABLE_MIRI_SEEDDATA = "miriSeedTable";

    // Vault table column names
    private static final String KEY_ACTIVATION_CODE = "activationCode";
    /**
     * No method here writes these columns: addRecord and updateRecordByActivationCode put only
     * activationCode and image3. The read methods use them only for a row whose image3 is null or
     * does not deserialize.
     */
    private static final String KEY_PASS_WORD_HASH = "passwordHash";
    private static final String KEY_ENCODER_TOKEN = "encoderToken";
    private static final String KEY_ISSUER_NAME = "issuerName";
    private static final String KEY_IMAGE1 = "image1";
    private static final String KEY_IMAGE2 = "image2";
    private static final String KEY_IMAGE3 = "image3";
    private static final String KEY_ICON1 = "icon1";
    private static final String KEY_ICON2 = "icon2";
    private static final String KEY_SDR_SEED_DATA = "sdrSeedData";
    private static final String KEY_MAX_APP_FAILURES = "maxAppFailures";
    private static final String KEY_ACTIVATION_URL = "activationUrl";
    private static final String KEY_RE_ACTIVATION_URL = "reActivationUrl";
    private static final String KEY_DECODER_URL = "decoderUrl";
    private static final String KEY_ENCODER_URL = "encoderUrl";
    private static final String KEY_MANAGEMENT_URL = "managementUrl";
    private static final String KEY_IMAGES_URL = "imagesUrl";
    private static final String KEY_XML_TEMPLATE = "xmlTemplate";




    //Journal table keys

    private static final String KEY_PAYMENTTYPE = "paymentType";
    /**
     * Journal rows point back to a vault record through this column. getAllJournalRecords and
     * deleteJournalRecordByActivationCode filter on it.
     */
    private static final String KEY_ACCODE = "accode";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_DATEV = "datev";
    private static final String KEY_MERCHANT = "merchant";
    private static final String KEY_DESC = "desc";
    private static final String KEY_TIMEV = "timev";
    /**
     * Lookup key for single journal rows in get, update and delete. The schema does not make it
     * unique, so update and delete touch every row with the value, and getRecordByBinValue returns
     * the first.
     */
    private static final String KEY_BINVALUE = "binValue";

    //Seed data table

    private static final String KEY_ACCOUNTNUMBER = "accountNumber";
    /**
     * Seed table columns are only used to create the table. This class counts and clears seed rows
     * but never inserts or reads them field by field.
     */
    private static final String KEY_SEEDDATA = "seedData";
    private static final String KEY_ISSUEDATE = "issueDate";
    private static final String KEY_EXPIRYDATE = "expiryDate";
    private static final String KEY_USERNAME = "userFullName";
    private static final String KEY_CARD_PUBLISHDATE = "cardPublishDate";
    /**
     * Although it is declared among the seed columns, selecteddate belongs to the journal table:
     * onCreate adds it there and only the journal methods read and write it.
     */
    private static final String KEY_SELECTEDATE="selecteddate";




    /**
     * A null CursorFactory selects the default cursor. The file is opened or created lazily, on
     * the first getReadableDatabase or getWritableDatabase call, which is when onCreate or
     * onUpgrade runs.
     */
    public MiriDBHandler(Context context) {
        super(context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT and no key is declared, so rows are identified only by SQLite's
        // implicit rowid. maxAppFailures is also TEXT; the fallback read path gets it with getInt
        // and relies on SQLite's numeric conversion, where null or non-numeric text reads as 0.
        String CREATE_VAULT_TABLE = "CREATE TABLE " + TABLE_MIRI_VAULT + "("
                + KEY_ACTIVATION_CODE + " TEXT," + KEY_PASS_WORD_HASH + " TEXT,"
                + KEY_ENCODER_TOKEN + " TEXT," + KEY_ISSUER_NAME + " TEXT," + KEY_IMAGE1 + " TEXT,"
                + KEY_IMAGE2 + " TEXT," + KEY_IMAGE3 + " TEXT," + KEY_ICON1 + " TEXT," + KEY_ICON2 + " TEXT,"
                + KEY_SDR_SEED_DATA + " TEXT," + KEY_MAX_APP_FAILURES + " TEXT," + KEY_ACTIVATION_URL + " TEXT,"
                + KEY_RE_ACTIVATION_URL + " TEXT," + KEY_DECODER_URL + " TEXT," + KEY_ENCODER_URL+ " TEXT," + KEY_MANAGEMENT_URL+ " TEXT,"
                + KEY_IMAGES_URL+ " TEXT," + KEY_XML_TEMPLATE+ " TEXT " + ")";

        // The journal table has nine TEXT columns. Amounts, dates and times are kept as strings
        // exactly as the MiriJournalVO supplies them.
        String CREATE_JOURNAL_TABLE = "CREATE TABLE " + TABLE_MIRI_JOURNAL + "("
                + KEY_ACCODE + " TEXT," + KEY_PAYMENTTYPE + " TEXT,"
                + KEY_DATEV + " TEXT," + KEY_BINVALUE + " TEXT," + KEY_AMOUNT + " TEXT,"
                + KEY_SELECTEDATE +" TEXT,"
                + KEY_MERCHANT + " TEXT," + KEY_DESC + " TEXT," + KEY_TIMEV + " TEXT " + ")";

        // The seed table shares no column with the other two tables, so nothing links its rows to
        // a vault or journal row by key.
        String CREATE_SEED_DATA = "CREATE TABLE " + TABLE_MIRI_SEEDDATA + "("
                + KEY_ACCOUNTNUMBER + " TEXT," + KEY_SEEDDATA + " TEXT,"
                + KEY_ISSUEDATE + " TEXT," + KEY_EXPIRYDATE + " TEXT," + KEY_USERNAME + " TEXT " + ")";


        // All three tables are created in one onCreate call. SQLiteOpenHelper invokes it only when
        // the database file does not yet exist.
        db.execSQL(CREATE_VAULT_TABLE);
        db.execSQL(CREATE_JOURNAL_TABLE);
        db.execSQL(CREATE_SEED_DATA);
    }

    /**
     * Any version increase discards all stored vault, journal and seed data. No values are
     * migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if exist
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MIRI_VAULT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MIRI_JOURNAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MIRI_SEEDDATA);

        // Create tables again
        onCreate(db);
    }

    //This method help to add a complete record to DB
    @Override
    public void addRecord(MiriVO miriVo) {
        // The activation code stays a plain column so the WHERE clauses of the lookup, update and
        // delete methods can match the row. All other MiriVO fields travel only inside the
        // serialized object.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVATION_CODE, miriVo.getActivationCode());
        // The whole record is stored serialized in the image3 column
        MiriDBObject dbObject = Common.getDbObject(miriVo);
        byte[] serializedData = Common.serializeObject(dbObject);
        // Base64.DEFAULT wraps the output with line breaks. getMiriVo decodes with the same flag,
        // which accepts them.
        String base64SerializableDBObject = Base64.encodeToString(serializedData, Base64.DEFAULT);
        values.put(KEY_IMAGE3, base64SerializableDBObject);

        // inserting row
        db.insert(TABLE_MIRI_VAULT, "_id", values);
        // Closing here means every later call reopens the database. Callers should not hold a
        // handle across these methods.
        db.close();
    }

    /**
     * Returns null when no row matches. When several rows share the code, only the first row of
     * the cursor is used. A null code is bound as the empty string, because Android rejects null
     * bind arguments, so it matches only rows whose code is empty.
     */
    @Override
    public MiriVO getRecordByActivationCode(String activationCode) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_MIRI_VAULT, new String[]{KEY_ACTIVATION_CODE, KEY_IMAGE3,
                        KEY_PASS_WORD_HASH, KEY_ENCODER_TOKEN, KEY_ISSUER_NAME, KEY_IMAGE1, KEY_IMAGE2,
                        KEY_ICON1, KEY_ICON2, KEY_SDR_SEED_DATA, KEY_MAX_APP_FAILURES, KEY_ACTIVATION_URL, KEY_RE_ACTIVATION_URL, KEY_DECODER_URL,
                KEY_ENCODER_URL, KEY_MANAGEMENT_URL, KEY_IMAGES_URL, KEY_XML_TEMPLATE}, KEY_ACTIVATION_CODE + "=?",
                new String[]{activationCode != null ? activationCode : ""}, null, null, null, null);
        MiriVO miriVO = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Starts by assuming a row that predates the serialized format. The flag is cleared
            // only when image3 is non-null and getMiriVo returns an object.
            boolean isLegacyVO = true;
            String serializedDBObject = cursor.getString(cursor.getColumnIndex(KEY_IMAGE3));
            if(serializedDBObject != null) {
                miriVO = getMiriVo(cursor);
                if(miriVO !=null){
                    isLegacyVO = false;
                }
            }
            // This path also copies image3 into the VO. So a row whose blob did not deserialize
            // comes back with the raw Base64 text as image3, and with every other field read from
            // its own column.
            if(isLegacyVO) {
                miriVO = new MiriVO();
                miriVO.setActivationCode(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_CODE)));
                miriVO.setPasswordHash(cursor.getString(cursor.getColumnIndex(KEY_PASS_WORD_HASH)));
                miriVO.setEncoderToken(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_TOKEN)));
                miriVO.setIssuerName(cursor.getString(cursor.getColumnIndex(KEY_ISSUER_NAME)));
                miriVO.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
                miriVO.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
                miriVO.setImage3(cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)));
                miriVO.setIcon1(cursor.getString(cursor.getColumnIndex(KEY_ICON1)));
                miriVO.setIcon2(cursor.getString(cursor.getColumnIndex(KEY_ICON2)));
                miriVO.setSdrSeedData(cursor.getString(cursor.getColumnIndex(KEY_SDR_SEED_DATA)));
                // getInt on this TEXT column gives 0 for null or non-numeric text. For example, a
                // stored "3" reads as 3.
                miriVO.setMaxAppFailures(cursor.getInt(cursor.getColumnIndex(KEY_MAX_APP_FAILURES)));
                miriVO.setActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_URL)));
                miriVO.setReActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_RE_ACTIVATION_URL)));
                miriVO.setDecoderUrl(cursor.getString(cursor.getColumnIndex(KEY_DECODER_URL)));
                miriVO.setEncoderUrl(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_URL)));
                miriVO.setManagementUrl(cursor.getString(cursor.getColumnIndex(KEY_MANAGEMENT_URL)));
                miriVO.setImagesUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGES_URL)));
                miriVO.setXmlTemplate(cursor.getString(cursor.getColumnIndex(KEY_XML_TEMPLATE)));
            }
        }
        cursor.close();
        db.close();
        return miriVO;
    }

    /**
     * Decodes the image3 value of the cursor's current row, deserializes it and converts it to a
     * MiriVO. A null result from Common.deserializeObject becomes null here, which callers take as
     * a signal to read the plain columns. Both callers check that image3 is non-null first.
     * Malformed Base64 makes Base64.decode throw, and that is not caught here.
     */
    private MiriVO getMiriVo(Cursor cursor) {
        String serializedDBObject = cursor.getString(cursor.getColumnIndex(KEY_IMAGE3));
        byte[] serializedObject = Base64.decode(serializedDBObject, Base64.DEFAULT);
        MiriDBObject dbObject = (MiriDBObject) Common.deserializeObject(serializedObject);
        return dbObject == null ? null : Common.getMiriVOObject(dbObject);
    }

    /**
     * Builds one MiriVO per vault row, in the cursor's order, with the same two-path decoding as
     * getRecordByActivationCode. An empty table yields an empty list, not null.
     */
    @Override
    public List<MiriVO> getAllRecords() {
        List<MiriVO> miriVOList = new ArrayList<MiriVO>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_MIRI_VAULT, new String[]{KEY_ACTIVATION_CODE,
                KEY_PASS_WORD_HASH, KEY_ENCODER_TOKEN, KEY_ISSUER_NAME, KEY_IMAGE1, KEY_IMAGE2,
                KEY_IMAGE3, KEY_ICON1, KEY_ICON2, KEY_SDR_SEED_DATA, KEY_MAX_APP_FAILURES, KEY_ACTIVATION_URL, KEY_RE_ACTIVATION_URL, KEY_DECODER_URL,
                KEY_ENCODER_URL, KEY_MANAGEMENT_URL, KEY_IMAGES_URL, KEY_XML_TEMPLATE},
                null, null, null, null, null);

        if(cursor != null && cursor.getCount() != 0 ) {
            if (cursor.moveToFirst()) {
                do {
                    // Reset for each row, so an object decoded from the previous row can never be
                    // reused when this row falls back to its columns.
                    MiriVO miriVO = null;
                    boolean isLegacyVO = true;
                    String serializedDBObject = cursor.getString(cursor.getColumnIndex(KEY_IMAGE3));
                    if(serializedDBObject != null) {
                        miriVO = getMiriVo(cursor);
                        if(miriVO !=null){
                            isLegacyVO = false;
                        }
                    }

                    if(isLegacyVO) {
                        miriVO = new MiriVO();
                        miriVO.setActivationCode(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_CODE)));
                        miriVO.setPasswordHash(cursor.getString(cursor.getColumnIndex(KEY_PASS_WORD_HASH)));
                        miriVO.setEncoderToken(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_TOKEN)));
                        miriVO.setIssuerName(cursor.getString(cursor.getColumnIndex(KEY_ISSUER_NAME)));
                        miriVO.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
                        miriVO.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
                        miriVO.setImage3(cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)));
                        miriVO.setIcon1(cursor.getString(cursor.getColumnIndex(KEY_ICON1)));
                        miriVO.setIcon2(cursor.getString(cursor.getColumnIndex(KEY_ICON2)));
                        miriVO.setSdrSeedData(cursor.getString(cursor.getColumnIndex(KEY_SDR_SEED_DATA)));
                        miriVO.setMaxAppFailures(cursor.getInt(cursor.getColumnIndex(KEY_MAX_APP_FAILURES)));
                        miriVO.setActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_URL)));
                        miriVO.setReActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_RE_ACTIVATION_URL)));
                        miriVO.setDecoderUrl(cursor.getString(cursor.getColumnIndex(KEY_DECODER_URL)));
                        miriVO.setEncoderUrl(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_URL)));
                        miriVO.setManagementUrl(cursor.getString(cursor.getColumnIndex(KEY_MANAGEMENT_URL)));
                        miriVO.setImagesUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGES_URL)));
                        miriVO.setXmlTemplate(cursor.getString(cursor.getColumnIndex(KEY_XML_TEMPLATE)));
                    }

                    // Adding record to list
                    miriVOList.add(miriVO);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        // return record list
        return miriVOList;

    }

    /**
     * Parses the VO's xmlTemplate and registers one PageVO per page element under its panel
     * attribute. Pages whose panel is not one of the five fixed names count as additional and are
     * numbered from 1 in document order. For example, the panels QRCode, Promo, Primary, Offers
     * give numberOfPages 4, Promo position 1, Offers position 2, panelList [Promo, Offers] and
     * additionalPagesCount 2.
     */
    private void bifurcateXMLContent(MiriVO miriVO, int position) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are left as reference nodes in the DOM instead of being replaced by
        // their text.
        factory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
        InputSource inputSource = new InputSource(new StringReader(miriVO.getXmlTemplate()));
        Document document  = documentBuilder.parse(inputSource);

        // getElementsByTagName returns every page element in document order, at any depth, so
        // nested pages are counted as well.
        NodeList pageNodeList = document.getElementsByTagName("page");
        miriVO.setPosition(position);
        miriVO.setNumberOfPages(pageNodeList.getLength());
        ArrayList<String> arrayList = new ArrayList<String>();
        int additionalViewPagerPosition = 0;

        for (int i = 0; i < pageNodeList.getLength(); i++) {
            Node pageNode = pageNodeList.item(i);
            if (pageNode.getNodeType() == Node.ELEMENT_NODE) {

                Element pageElement = (Element) pageNode;
                String viewType = pageElement.getAttribute("panel");
                String imageName = pageElement.getAttribute("image");
                String iconName = pageElement.getAttribute("icon");
                boolean isAdditional = false;
                // The comparison ignores case. A missing panel attribute reads as an empty string,
                // which matches none of the names, so that page counts as additional.
                if(viewType.equalsIgnoreCase("QRCode") || viewType.equalsIgnoreCase("Primary") || viewType.equalsIgnoreCase("Support") || viewType.equalsIgnoreCase("Welcome") || viewType.equalsIgnoreCase("Password")){
                    isAdditional = false;
                }else{
                    isAdditional = true;
                }

                // Only the first html element inside the page is passed to Common.getNodeString.
                // Any later html elements in the same page are ignored.
                String innerHtml = Common.getNodeString((pageElement.getElementsByTagName("html").item(0)));
                PageVO pageVO = new PageVO();
                pageVO.setAdditional(isAdditional);
                if(isAdditional){
                    additionalViewPagerPosition += 1;
                    pageVO.setAdditionalPosition(additionalViewPagerPosition);
                    arrayList.add(viewType);
                }
                // Blank or whitespace-only icon and image attributes become null. Later code can
                // then test for null alone.
                pageVO.setIconAttributeName(iconName == null ? null : iconName.trim().equals("") ? null : iconName);
                pageVO.setImageAttributeName(imageName == null ? null : imageName.trim().equals("") ? null : imageName);
                pageVO.setViewType(viewType);
                pageVO.setInnerHtml(innerHtml);
                if (pageVO.getImageAttributeName() != null){
                    // Any page that has an image attribute gets the VO's image1 data, whatever
                    // name the attribute gives.
                    pageVO.setBase64Image(miriVO.getImage1());
                }
                miriVO.setMiriPageVOS(viewType, pageVO);
            }
        }
        miriVO.setPanelList(arrayList);
        miriVO.setAdditionalPagesCount(additionalViewPagerPosition);
    }

    /**
     * Rewrites activationCode and image3 on every row that matches oldActivationCode, so the code
     * itself can change. Returns the number of rows changed, and 0 when none match. The plain
     * columns are left as they are, but reads prefer the new blob, so a legacy row updated here is
     * read from image3 from then on.
     */
    @Override
    public int updateRecordByActivationCode(String oldActivationCode, MiriVO miriVo) {
        SQLiteDatabase db = this.getWritableDatabase();

        MiriDBObject dbObject = Common.getDbObject(miriVo);
        byte[] serializedData = Common.serializeObject(dbObject);
        String base64SerializableDBObject = Base64.encodeToString(serializedData, Base64.DEFAULT);

        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVATION_CODE, miriVo.getActivationCode());
        values.put(KEY_IMAGE3, base64SerializableDBObject);

        // updating row
        int status = db
                .update(TABLE_MIRI_VAULT, values, KEY_ACTIVATION_CODE + "=?",
                        new String[]{oldActivationCode != null ? oldActivationCode : ""});
        db.close();
        return status;
    }

    /**
     * Counts vault rows by fetching all of them and reading the cursor's row count.
     */
    @Override
    public int getrecordsCount() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_MIRI_VAULT;
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Removes every vault row with this code. The code's journal rows remain until
     * deleteJournalRecordByActivationCode is called.
     */
    @Override
    public void deleteRecord(String activationcode) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_MIRI_VAULT, KEY_ACTIVATION_CODE + " = ?  ",
                new String[]{activationcode != null ? activationcode : ""});
        database.close();
    }

    /**
     * Empties the vault and journal tables. The seed table is cleared only by
     * deleteAllSeedRecords.
     */
    @Override
    public void deleteAllRecords() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_MIRI_VAULT, null, null);
        database.delete(TABLE_MIRI_JOURNAL,null,null);
        database.close();
    }

    /**
     * Works on the vault table only, not the seed table. It loads the record for the old code,
     * overwrites its fields and stores it again as a new row. The new values are mapped as:
     * seeddata to sdrSeedData, simKey to passwordHash, expirydate to image2, and seedCount as text
     * to image3, so 5 becomes "5". When no record matches, nothing changes. The load, delete and
     * insert each open and close the database separately, with no transaction around them.
     */
    @Override
    public void updateSeedData(String oldactivationcode,String activationcode,String seeddata,int seedCount,String expirydate, String simKey) {
            Log.e("DBHANDLER","updating seed data for activation code");
            MiriVO miriVO = getRecordByActivationCode(oldactivationcode);
            if(miriVO!=null) {
                miriVO.setSdrSeedData(seeddata);
                miriVO.setActivationCode(activationcode);
                miriVO.setPasswordHash(simKey);
                miriVO.setImage2(expirydate);
                miriVO.setImage3(String.valueOf(seedCount));
                // Every row holding oldactivationcode is deleted before the new row is inserted, so
                // the record survives when both codes are the same.
                deleteRecord(oldactivationcode);
                addRecord(miriVO);
            }

    }

    /**
     * Passing null as the new bin value leaves each matched row's binValue column unchanged.
     */
    @Override
    public int updateRecordByBinValue(String binvalueold ,MiriJournalVO miriJournalVO) {
        return updateRecordByBinValue(binvalueold,null,miriJournalVO);
    }

    /**
     * Overwrites the descriptive fields of every journal row whose binValue equals binvalueold and
     * returns the count of changed rows. The row's activation code is never changed here.
     */
    @Override
    public int updateRecordByBinValue(String binvalueold,String binvaluenew, MiriJournalVO miriJournalVO) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PAYMENTTYPE, miriJournalVO.getPaymentType());
        contentValues.put(KEY_AMOUNT, miriJournalVO.getAmount());
        contentValues.put(KEY_DESC, miriJournalVO.getDesc());
        contentValues.put(KEY_DATEV, miriJournalVO.getDatev());
        contentValues.put(KEY_MERCHANT, miriJournalVO.getMerchant());
        contentValues.put(KEY_TIMEV, miriJournalVO.getTimev());
        contentValues.put(KEY_SELECTEDATE,miriJournalVO.getDateselected());
        // The key column is rewritten only when a replacement is supplied. Otherwise later lookups
        // still use binvalueold.
        if (binvaluenew != null){
            contentValues.put(KEY_BINVALUE, binvaluenew);
        }
        int status = sqLiteDatabase.update(TABLE_MIRI_JOURNAL,contentValues,KEY_BINVALUE + "=?", new String[] {binvalueold != null ? binvalueold : ""});
        sqLiteDatabase.close();
        return status;

    }

    /**
     * Inserts a row with all nine journal columns. An existing binValue is not checked, so a
     * repeated value adds a second row with the same key.
     */
    @Override
    public void addJournalRecord(MiriJournalVO miriJournalVO) {
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@add record of dbhandler");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PAYMENTTYPE, miriJournalVO.getPaymentType());
        values.put(KEY_DATEV, miriJournalVO.getDatev());
        values.put(KEY_BINVALUE, miriJournalVO.getBinValue());
        values.put(KEY_AMOUNT, miriJournalVO.getAmount());
        values.put(KEY_TIMEV, miriJournalVO.getTimev());
        values.put(KEY_MERCHANT, miriJournalVO.getMerchant());
        values.put(KEY_DESC, miriJournalVO.getDesc());
        values.put(KEY_ACCODE, miriJournalVO.getActivationcode());
        values.put(KEY_SELECTEDATE, miriJournalVO.getDateselected());
        db.insert(TABLE_MIRI_JOURNAL,"_id",values);
        db.close();

    }

    /**
     * Returns the first journal row with this binValue, or null when there is none. binValue is
     * not among the selected columns, so the returned VO does not have it set.
     */
    @Override
    public MiriJournalVO getRecordByBinValue(String binvalue) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(TABLE_MIRI_JOURNAL,
                new String[]{KEY_PAYMENTTYPE, KEY_ACCODE, KEY_AMOUNT, KEY_DATEV, KEY_MERCHANT,KEY_TIMEV,KEY_DESC, KEY_SELECTEDATE}, KEY_BINVALUE + "=?",
                new String[]{binvalue != null ? binvalue : ""}, null, null, null, null);
        MiriJournalVO miriJournalVO = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            miriJournalVO = new MiriJournalVO();
            miriJournalVO.setPaymentType(cursor.getString(cursor.getColumnIndex(KEY_PAYMENTTYPE)));
            miriJournalVO.setDatev(cursor.getString(cursor.getColumnIndex(KEY_DATEV)));
            miriJournalVO.setAmount(cursor.getString(cursor.getColumnIndex(KEY_AMOUNT)));
            miriJournalVO.setMerchant(cursor.getString(cursor.getColumnIndex(KEY_MERCHANT)));
            miriJournalVO.setTimev(cursor.getString(cursor.getColumnIndex(KEY_TIMEV)));
            miriJournalVO.setDesc(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
            miriJournalVO.setActivationcode(cursor.getString(cursor.getColumnIndex(KEY_ACCODE)));
            miriJournalVO.setDateselected(cursor.getString(cursor.getColumnIndex(KEY_SELECTEDATE)));

        }
        cursor.close();
        sqLiteDatabase.close();
        return miriJournalVO;
    }

    /**
     * Lists every journal row for one activation code by walking the cursor backwards from its
     * last row. The query has no ORDER BY, so the result is SQLite's scan order reversed. No match
     * gives an empty list.
     */
    @Override
    public ArrayList<MiriJournalVO> getAllJournalRecords(String activationcode) {

        System.out.println("$$$$$$$$$$$$$$ get al records of dbhelper");
        ArrayList<MiriJournalVO> mSelectedActivationVOs = new ArrayList<MiriJournalVO>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_MIRI_JOURNAL, new String[]{KEY_PAYMENTTYPE,
                        KEY_ACCODE, KEY_AMOUNT, KEY_DATEV, KEY_MERCHANT, KEY_TIMEV, KEY_DESC, KEY_BINVALUE, KEY_SELECTEDATE},KEY_ACCODE + "=?", new String[]{activationcode != null ? activationcode : ""},
                null, null, null, null);

        if(cursor != null && cursor.getCount() != 0 ) {
            // Newest records first
            if (cursor.moveToLast()) {
                do {
                    MiriJournalVO miriJournalVO = new MiriJournalVO();
                    miriJournalVO.setPaymentType(cursor.getString(cursor.getColumnIndex(KEY_PAYMENTTYPE)));
                    miriJournalVO.setDatev(cursor.getString(cursor.getColumnIndex(KEY_DATEV)));
                    miriJournalVO.setAmount(cursor.getString(cursor.getColumnIndex(KEY_AMOUNT)));
                    miriJournalVO.setBinValue(cursor.getString(cursor.getColumnIndex(KEY_BINVALUE)));
                    miriJournalVO.setMerchant(cursor.getString(cursor.getColumnIndex(KEY_MERCHANT)));
                    miriJournalVO.setTimev(cursor.getString(cursor.getColumnIndex(KEY_TIMEV)));
                    miriJournalVO.setDesc(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
                    miriJournalVO.setActivationcode(cursor.getString(cursor.getColumnIndex(KEY_ACCODE)));
                    miriJournalVO.setDateselected(cursor.getString(cursor.getColumnIndex(KEY_SELECTEDATE)));

                    // Adding record to list
                    mSelectedActivationVOs.add(miriJournalVO);
                } while (cursor.moveToPrevious());
            }
        }
        cursor.close();
        db.close();
        // return record list
        return mSelectedActivationVOs;


    }
    /**
     * Counts journal rows across all activation codes, not only those of one card. It is not part
     * of the MiriDB interface.
     */
    public int getjournalrecordsCount() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_MIRI_JOURNAL;
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Deletes every journal row whose binValue matches. A null value matches only rows with an
     * empty binValue.
     */
    @Override
    public void deleteJournalRecord(String binvalue) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_MIRI_JOURNAL, KEY_BINVALUE + " = ?  ",
                new String[]{binvalue != null ? binvalue : ""});
        database.close();

    }

    /**
     * Clears all journal rows tied to one activation code. Use it with deleteRecord when a card is
     * removed.
     */
    @Override
    public void deleteJournalRecordByActivationCode(String activationcode) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_MIRI_JOURNAL,KEY_ACCODE + " = ?  ",
                new String[]{activationcode != null ? activationcode : ""});
        database.close();

    }

    // **********************************Seed data table****************************************//

    public int getseedrecordsCount() {
        // Counts seed rows by loading all of them into a cursor, the same way the vault and
        // journal counts work.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_MIRI_SEEDDATA;
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Empties the seed table with one DELETE statement. Vault and journal rows are not touched.
     */
    public void deleteAllSeedRecords() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "DELETE FROM "+TABLE_MIRI_SEEDDATA;
        db.execSQL(query);
        db.close();
    }


}
