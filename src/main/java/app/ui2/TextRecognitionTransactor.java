/*
 * Pulls a company name, a representative and an 18-character credit code out of text blocks that
 * the HMS ML Kit analyzer delivers frame by frame, and shows them in ActivityShop. For each frame,
 * transactResult sorts the lines by label prefix. When a value sits on its own line, it falls back
 * to the text on the same row as the label. It then votes across frames through nameCounts and
 * repCounts. Readings appear at once in the scan views. Once all three values are known and more
 * than three frames have had text, they are copied into the edit fields and scanHandler gets
 * message 0.
 */
package app.ui2;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.text.MLText;
import com.dradevex.cims.ActivityShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TextRecognitionTransactor implements MLAnalyzer.MLTransactor {
    public final ActivityShop shop;
    /**
     * Maps each company name accepted so far to the number of frames it was read in.
     */
    public final HashMap nameCounts;
    public final HashMap repCounts;
    public String companyName;
    public String legalRep;
    /**
     * Count for the current companyName. It starts at 1 and drops back to 1 whenever a new name
     * takes over.
     */
    public int bestNameCount;
    public int bestRepCount;
    /**
     * Counts only frames with at least one text block. The final copy needs it above 3, which
     * means a fourth such frame.
     */
    public int frameCount;
    /**
     * Last credit code whose check character matched. Inside transactResult a local variable
     * shadows it until that check passes.
     */
    public String creditCode;

    public TextRecognitionTransactor(ActivityShop activityShop) {
        shop=activityShop;
        nameCounts=new HashMap<String, Integer>();
        repCounts=new HashMap<String, Integer>();
        bestNameCount=1; bestRepCount=1; frameCount=0;
    }

    @Override
    public final void transactResult(MLAnalyzer.Result result) {
        SparseArray analyseList = result.getAnalyseList();
        int count;
        if ((count = analyseList.size()) > 0) {
            int blockIndex = 0;
            this.frameCount++;
            String name = null, rep = null, creditCode=null;
            boolean nextIsCredit = false;
            Rect nameBorder = null;
            Rect repBorder = null;
            // lines that match no label; used to find values printed beside a label
            List<MLText.TextLine> otherLines = new ArrayList<>();
            while (blockIndex < count) {
                for (Object o : ((MLText.Block) analyseList.get(blockIndex)).getContents()) {
                    String string;
                    MLText.TextLine line = (MLText.TextLine) o;
                    // Spaces are removed before matching, so a label printed with gaps still
                    // matches its prefix.
                    string=line.getStringValue().replaceAll(" ","");
                    System.out.println("结果："+string+"，位置："+line.getBorder().toString());

                    // The line right after an exact credit-code label is taken as the code,
                    // whatever it contains.
                    if (nextIsCredit) {
                        nextIsCredit = false;
                        creditCode = string.trim();
                    }
                    else if (string.indexOf("称") == 0&&name==null) {
                        // This branch matches a line that starts with only the label's final
                        // character, and only while no name is set yet. substring(1) drops that
                        // character, and full-width colons are removed.
                        nameBorder = line.getBorder();
                        name = string.substring(1).trim().replace("：","");
                    }else if (string.indexOf("名称") == 0) {
                        // The full two-character label always overwrites any earlier name;
                        // substring(2) drops the label.
                        nameBorder = line.getBorder();
                        name = string.substring(2).trim().replace("：","");
                    } else if (string.lastIndexOf("公司") == string.length()-2) {
                        // A line ending in 公司 is used whole as the name, but only when it is
                        // longer than six characters and does not start with 类型.
                        boolean b1=!string.startsWith("类型");
                        boolean b2= string.length()>6;
                        if (b1&&b2) {
                            name=string.replace("：","");
                        }
                    } else if(string.indexOf("经营者")==0 || string.indexOf("投资人")==0 || string.indexOf("负责人")==0){
                        repBorder = line.getBorder();
                        // The length checks keep substring in range. A bare label sets only the
                        // border, which leaves the value to the same-row fallback below.
                        if(string.length()>3) {
                            rep = string.substring(3).trim().replace("：","");
                        }
                    } else if (string.indexOf("法定代表人")==0) {
                        repBorder = line.getBorder();
                        if(string.length()>5) {
                            rep = string.substring(5).trim().replace("：","");
                        }
                    } else if (string.equals("统一社会信用代码")) {
                        nextIsCredit = true;
                    } else if (string.indexOf("统一社会信用代码") == 0) {
                        // When label and code share one line, the text after the eight-character
                        // label is the code.
                        creditCode=string.substring(8).trim().replace("：","");
                    } else{
                        otherLines.add(line);
                    }
                }
                blockIndex++;
            }

            // When a name label was seen but gave no usable value, the first unmatched line whose
            // top or bottom lies strictly inside the label's top-to-bottom span is taken. For
            // example, a label at 100..140 matches a line at 105..145. That line's raw text is
            // used, spaces included.
            if ((name == null || name.isEmpty())&&nameBorder!=null) {
                count = otherLines.size();
                for(MLText.TextLine l:otherLines){
                    Rect outRect = l.getBorder();
                    int length=outRect.top;
                    int length1=nameBorder.top;
                    boolean m=(length > length1) && (length < nameBorder.bottom);
                    boolean n=(outRect.bottom > nameBorder.top) && (outRect.bottom < nameBorder.bottom);
                    if(m||n){
                        name=l.getStringValue();
                        break;
                    }
                }
            }
            // The same row test fills in the representative, but only when rep is null, so an
            // empty rep string does not trigger it.
            if (rep == null&&repBorder!=null) {
                count = otherLines.size();
                for(MLText.TextLine l:otherLines){
                    Rect outRect = l.getBorder();
                    boolean m=(outRect.top > repBorder.top) && (outRect.top < repBorder.bottom);
                    boolean n=(outRect.bottom > repBorder.top) && (outRect.bottom < repBorder.bottom);
                    if(m||n){
                        rep=l.getStringValue();
                        break;
                    }
                }
            }
            ActivityShop shop=this.shop;
            // Names need at least three characters to be voted on. A repeated name increments its
            // count and becomes companyName when it already is the leader or its count beats
            // bestNameCount. A first sighting takes over at once with count 1. For example, frames
            // reading A, A, B, A give A at 2, then B at 1, then A at 3, which beats 1, back to A.
            if(name!=null&& name.length()>2) {
                if(nameCounts.containsKey(name)){
                    int i=((Integer)nameCounts.get(name))+1;
                    nameCounts.put(name,i);
                    if(name.equals(companyName)||bestNameCount<i){
                        companyName=name;
                        bestNameCount=i;
                    }
                }else{
                    companyName=name;
                    bestNameCount=1;
                    nameCounts.put(name,1);
                }
                // The scan view shows this frame's reading, which can differ from the voted
                // companyName.
                shop.scanNameView.setText(name);
            }
            // Representatives need at least two characters and are voted on the same way as names.
            if(rep!=null&& rep.length()>1){
                if(repCounts.containsKey(rep)){
                    int i=((Integer)repCounts.get(rep))+1;
                    repCounts.put(rep,i);
                    if(rep.equals(legalRep)||bestRepCount<i){
                        legalRep=rep;
                        bestRepCount=i;
                    }
                }else{
                    legalRep=rep;
                    bestRepCount=1;
                    repCounts.put(rep,1);
                }
                shop.scanManagerView.setText(rep);
            }
            if(creditCode!=null){
                // Longer readings are cut to 18 characters; shorter ones are dropped for this
                // frame.
                if(creditCode.length()>18)
                    creditCode=creditCode.substring(0,18);
                if(creditCode.length()==18) {
                    // replace letters that are commonly misread before validating the check character
                    creditCode=creditCode.toUpperCase().replaceAll("I","J").replaceAll("O", "0").replaceAll("S", "5")
                            .replaceAll("V","U").replaceAll("Z","2").replaceAll("x", "X");
                    // The first 17 characters go to computeCheckDigit, and the 18th must equal its
                    // result. Only then is the code shown and stored.
                    String toDigest = creditCode.substring(0, 17);
                    String checksum = creditCode.substring(17, 18);
                    if (shop.usccView.computeCheckDigit(toDigest).equals(checksum)){
                        shop.scanUsccView.setText(creditCode);
                        this.creditCode = creditCode;
                    }
                }
            }
            // The credit code may come from any earlier frame that passed the check, and
            // frameCount must be 4 or more.
            if(companyName!=null && legalRep!=null && this.creditCode!=null && frameCount >3){
                shop.nameEdit.setText(companyName);
                shop.managerEdit.setText(legalRep);
                shop.usccView.setText(this.creditCode);
                // This runs again on every later frame that meets the condition, so the copy and
                // message 0 repeat.
                shop.scanHandler.sendEmptyMessage(0);
            }
        }
        Log.d("识别","完成"+count);
    }

    @Override
    public final void destroy() {
    }
}
