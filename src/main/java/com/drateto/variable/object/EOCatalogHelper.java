/*
 * Keeps a single process-wide instance holding a list of catalogs for each catalog file name, and
 * parses text responses into the list of whichever file is current. parseResponse first makes the
 * given file current. It then reads a header line listing catalogs as code,description pairs and
 * rebuilds the current list from it. Finally it routes each following code=... line's
 * semicolon-separated records to the matching catalog's addItem. The index and list getters read
 * only the current list, so they reflect whichever file setCurrentEOFile or parseResponse selected
 * last, and a separate map tracks a version string per file name.
 */
package com.drateto.variable.object;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EOCatalogHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EOCatalogHelper instance;

    public static final String CATALOG_PRODUCT_FILENAME = "PLIST";
    public static final String CATALOG_TRAGING_POST_FILENAME = "ELIST";
    public static final String CATALOG_OPTION_FILENAME = "OLIST";

    public static boolean hasDawnloadPList=false;
    public static boolean hasDownloadEList = false;
    public static boolean hasDownloadOList = false;

    /**
     * Holds one list per file name; each list is created empty on first lookup and kept for the
     * life of the instance.
     */
    private Map<String,ArrayList<IEOCatalogEntry>> mCatalogMap=new LinkedHashMap<String, ArrayList<IEOCatalogEntry>>();
    private ArrayList<IEOCatalogEntry> mCurrentCatalogList;
    /**
     * Starts on ELIST, so getters called before any switch read that file's list.
     */
    private String mCurrentEOFile = CATALOG_TRAGING_POST_FILENAME;
    private Map<String,String> mFileVersionMap=new HashMap<String, String>();

    public static final String DEFAULT_FILE_VERSION = "00000000000000";

    private EOCatalogHelper(){
        // All three known file names start at the default version. getFileVersion returns null for
        // any other name until setFileVersion stores a value for it.
        mFileVersionMap.put(CATALOG_TRAGING_POST_FILENAME, DEFAULT_FILE_VERSION);
        mFileVersionMap.put(CATALOG_PRODUCT_FILENAME, DEFAULT_FILE_VERSION);
        mFileVersionMap.put(CATALOG_OPTION_FILENAME, DEFAULT_FILE_VERSION);

    }

    public static EOCatalogHelper getInstance() {
        if (instance == null) {
            instance = new EOCatalogHelper();
        }
        return instance;
    }

    public String getCurrentEOFile() {
        return mCurrentEOFile;
    }

    public void setCurrentEOFile(String mCurrentEOFile) {
        this.mCurrentEOFile = mCurrentEOFile;
        // Also repoints the current list at that file's list, creating an empty one if the name is
        // new. The list object is shared with mCatalogMap, so later clears and additions show up
        // there too.
        mCurrentCatalogList=getEOCatalogEntryList(mCurrentEOFile);
    }

    public ArrayList<IEOCatalogEntry> getEOCatalogEntryList(String fileName){
        ArrayList<IEOCatalogEntry> catalogList;
        if(mCatalogMap.containsKey(fileName)){
            catalogList=mCatalogMap.get(fileName);
        }else{
            catalogList=new ArrayList<IEOCatalogEntry>();
            mCatalogMap.put(fileName, catalogList);
        }

        return catalogList;
    }

    public String getFileVersion(String fileName) {
        return mFileVersionMap.get(fileName);
    }

    public void setFileVersion(String fileName, String fileVersion) {
        mFileVersionMap.put(fileName, fileVersion);
    }


    public void parseResponse(String responseData, String mtkFile)throws ParseException{
        // The file is switched before any validation, so it stays current even if parsing then
        // throws.
        setCurrentEOFile(mtkFile);
        if(responseData==null||responseData.trim().equals("")){
            throw new ParseException("Response data empty.",-1);
        }
        // Splits on \n, \n\r, \r\n or a lone \r. At least two lines are required: the header and
        // at least one item line.
        String[] responseArray  = responseData.split("\n\r?|\r\n?");
        if(responseArray==null||responseArray.length<2){
            throw new ParseException("Response data format error:"+responseData,-1);
        }
        String firstLine = responseArray[0];
        // Example: the header "#EMARK=A,Alpha;B,Beta" splits into key "#EMARK" and value
        // "A,Alpha;B,Beta". "#EMARK=" splits into one piece, because String.split drops trailing
        // empty strings, so it fails the length check below.
        String[] firstLineArray = firstLine.split("\\=");
        if(!(firstLineArray[0].trim().equals("#EMARK")||firstLineArray[0].trim().equals("#OMARK"))){
            throw new ParseException(
                    "EOCatalog telegram key invalidate:"+firstLineArray[0],0);
        }else if(firstLineArray.length<2){
            throw new ParseException(
                    "EOCatalog telegram formate invalidate:"+firstLineArray[0],0);
        }


        if(firstLineArray[1] == null || firstLineArray[1].trim().equals("")){
            throw new ParseException("EOCatalog value is null." ,0 );
        }

        String[] catalogArray = firstLineArray[1].split("\\;");

        if(catalogArray==null||catalogArray.length<=0){
            throw new ParseException("No EOCatalog :"+firstLineArray[1],0);
        }

        // The current list is cleared only after the header passes every check, so a rejected
        // response leaves that file's previous catalogs in place.
        mCurrentCatalogList.clear();
        for(String catalogEntry:catalogArray){
            addCatalogEntry(catalogEntry);
        }

        int length  = responseArray.length;
        for (int i = 1; i < length; i++) {
            String line = responseArray[i];
            if(line==null||line.trim().equals("")){
                continue;
            }

            // Only the text between the first and second '=' is used as the record list. Lines
            // with nothing after '=' are logged and skipped.
            String[] itemAry = line.split("\\=");
            if(itemAry==null||itemAry.length<=1){
                Log.e("MITAKEAPI", "Catalog parse error at index "+i+":"+line);
                continue;
            }
            String catalogCode = itemAry[0];
            // Lines whose code matches no catalog from the header are ignored. Example:
            // "A=Y,A01,Name,MT;N,A02,Other,MU" gives catalog A two entries.
            IEOCatalogEntry catalog = findCatalogByCode(catalogCode);
            String[] catalogAry;
            if(catalog != null){
                catalogAry = itemAry[1].split("\\;");
                if(catalogAry!=null&&catalogAry.length > 0){
                    for(String catalogData:catalogAry){
                        catalog.addItem(catalogData);
                    }
                }
            }
        }
    }

    private void addCatalogEntry(String catalogEntryLine){
        // An entry needs at least a code and a description. A segment such as "A" with no comma is
        // skipped, and fields after the second are ignored.
        if(catalogEntryLine==null||catalogEntryLine.trim().equals(""))return;

        String[] sArray=catalogEntryLine.split("\\,");
        if(sArray.length<2)return;

        String code = sArray[0];
        String description = sArray[1];

        EOCatalogEntry catalogEntry=new EOCatalogEntry(code,description);
        mCurrentCatalogList.add(catalogEntry);
    }

    /**
     * Runs a linear search and returns the first catalog whose code equals the argument exactly.
     * It returns null when nothing matches or the list is empty.
     */
    public IEOCatalogEntry findCatalogByCode(String code){
        IEOCatalogEntry catalog = null;
        if(mCurrentCatalogList==null||mCurrentCatalogList.isEmpty())
            return catalog;

        for(IEOCatalogEntry _catalog:mCurrentCatalogList){
            if(_catalog.getCode().equals(code)){
                catalog = _catalog;
                break;
            }
        }

        return catalog;
    }
    /**
     * Returns the id codes of the entries of the catalog at the given index.
     */
    public String[] getCatalogProductIdCodeListByIndex(int index){
        String[] catalogProductIdCodeList=null;
        // Only the upper bound is guarded; a negative index makes ArrayList.get throw.
        if(index>=mCurrentCatalogList.size())return catalogProductIdCodeList;
        IEOCatalogEntry catalog=mCurrentCatalogList.get(index);
        if(catalog==null)return catalogProductIdCodeList;

        catalogProductIdCodeList=catalog.getCatalogEntryIdCodeList();

        return catalogProductIdCodeList;
    }

    public IEOCatalogEntry getCatalogEntryByIndex(int index){
        IEOCatalogEntry entry;
        if(mCurrentCatalogList==null||mCurrentCatalogList.isEmpty())return null;
        // Checks only for an empty list, so an index at or past the size throws
        // IndexOutOfBoundsException.
        entry=mCurrentCatalogList.get(index);
        return entry;
    }

    public String[] getCatalogProductMarketTypeListByIndex(int index){
        String[] catalogProductMarketTypeList=null;
        if(index>=mCurrentCatalogList.size())return catalogProductMarketTypeList;
        IEOCatalogEntry catalog=mCurrentCatalogList.get(index);
        if(catalog==null)return catalogProductMarketTypeList;
        catalogProductMarketTypeList=catalog.getCatalogEntryMarketTypeList();
        return catalogProductMarketTypeList;
    }

    public String[] getCatalogProductNameListByIndex(int index){

        String[] catalogProductNameList=null;
        if(index>=mCurrentCatalogList.size())return catalogProductNameList;

        IEOCatalogEntry catalog=mCurrentCatalogList.get(index);

        if(catalog==null)return catalogProductNameList;

        catalogProductNameList=catalog.getNameList();
        return catalogProductNameList;
    }


    public String[] getCatalogNameList(){
        if(mCurrentCatalogList==null||mCurrentCatalogList.isEmpty())return null;
        String[] catalogNameList = new String[mCurrentCatalogList.size()];
        int idx=0;
        for(IEOCatalogEntry catalog:mCurrentCatalogList){
            // For ELIST the code is appended to the description, as in "Beta(B)"; other files show
            // the description alone.
            catalogNameList[idx] = mCurrentEOFile.equals(CATALOG_TRAGING_POST_FILENAME) ?catalog.getDescription()+"("+catalog.getCode()+")":catalog.getDescription();
            ++idx;
        }
        return catalogNameList;
    }

    public String[] getCatalogIdList(){
        if(mCurrentCatalogList==null||mCurrentCatalogList.isEmpty())
            return null;

        int idx=0;
        String[] idList = new String[mCurrentCatalogList.size()];
        for(IEOCatalogEntry catalog:mCurrentCatalogList){
            // Uses the same order as getCatalogNameList, so both arrays can be indexed together.
            idList[idx]=catalog.getCode();
            ++idx;
        }
        return idList;
    }

    public void parseResponse(String responseData)throws ParseException{

        // Defaults the file to ELIST.
        parseResponse(responseData, CATALOG_TRAGING_POST_FILENAME);
    }
}
