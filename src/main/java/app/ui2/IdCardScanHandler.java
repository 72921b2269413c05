/*
 * Reads a household registration card from a stream of camera text-recognition frames and fills
 * the scan activity's fields as it goes. transactResult runs once per analyzed frame. It sorts
 * each recognized line into a field by which preset rectangle holds the line's center and strips
 * any label text. It then votes across frames, so a field switches to a new reading only once that
 * reading has been seen more often than the current one. When all five values exist and more than
 * three non-empty frames have arrived, it writes them into the activity's intent, returns
 * RESULT_OK and finishes the activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.text.MLText;
import com.dradevex.cims.ActivityScanRegister;
import com.dradevex.cims.IDCardEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class IdCardScanHandler implements MLAnalyzer.MLTransactor {
    public final ActivityScanRegister activity;
    public final Rect householdRect;
    public final Rect nameRect;
    public final Rect idNumberRect;
    public final Rect originRect;
    public final Rect nationRect;
    public final Rect addressRect;
    public final Rect occupationRect;
    /**
     * Per-field tallies of how many frames produced each exact reading; keys are strings and
     * values are Integer counts.
     */
    public final HashMap nameCounts;
    public final HashMap originCounts;
    public final HashMap nationCounts;
    public final HashMap workCounts;
    /**
     * Current winning readings; the locals of the same names in transactResult hold only the
     * current frame's readings.
     */
    public String name;
    public String idCard;
    public String origin;
    public String nation;
    public String work;
    /**
     * Tally of the winning reading, starting at 1, so a second reading needs at least two
     * sightings to take over.
     */
    public int nameBestCount;
    public int originBestCount;
    public int nationBestCount;
    public int workBestCount;
    /**
     * Counts every frame with at least one recognized block, whether or not the card title was
     * seen.
     */
    public int resultCount;

    public IdCardScanHandler(ActivityScanRegister activity, Rect householdRect, Rect nameRect, Rect idNumberRect, Rect originRect, Rect nationRect, Rect addressRect, Rect occupationRect) {
        this.activity = activity;
        this.householdRect = householdRect;
        this.nameRect = nameRect;
        this.idNumberRect = idNumberRect;
        this.originRect = originRect;
        this.nationRect = nationRect;
        this.addressRect = addressRect;
        this.occupationRect = occupationRect;
        this.nameCounts = new HashMap();
        this.originCounts = new HashMap();
        this.nationCounts = new HashMap();
        this.workCounts = new HashMap();
        this.nameBestCount = 1;
        this.originBestCount = 1;
        this.nationBestCount = 1;
        this.workBestCount = 1;
        this.resultCount = 0;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void transactResult(MLAnalyzer.Result result) {
        SparseArray items = result.getAnalyseList();
        int itemCount = items.size();
        List<MLText.Block> blocks = new ArrayList();
        // Frames with no recognized blocks change nothing, not even resultCount.
        if (itemCount > 0) {
            boolean found = false;
            this.resultCount++;
            String name = null;
            String origin = null;
            String nation = null;
            String work = null;
            String occupation = null;
            for (int i = 0; i < itemCount; i++) {
                SparseArray listBlocks = items;
                MLText.Block block = (MLText.Block) listBlocks.get(i);
                for (MLText.TextLine textLine : block.getContents()) {
                    // Spaces are removed so label and value compare the same however the
                    // recognizer spaced the characters.
                    String lineText = textLine.getStringValue().replaceAll(" ", "");
                    System.out.println("结果：" + lineText + "，位置：" + textLine.getBorder().toString());
                    int centerX = textLine.getBorder().centerX();
                    int centerY = textLine.getBorder().centerY();
                    // Regions are tested in a fixed order with else-if, so a line whose center
                    // falls in overlapping rectangles goes to the first one listed.
                    if (this.householdRect.contains(centerX, centerY)) {
                        // found must be set by an exact title match in this same frame before any
                        // of the frame's other fields are counted.
                        if (lineText.equals("常住人口登记卡")) {
                            found = true;
                        }
                    } else if (this.nameRect.contains(centerX, centerY)) {
                        // A leading label character is dropped only from lines longer than three
                        // characters. For example, a four-character line starting with it keeps
                        // its last three characters, while shorter lines are taken whole.
                        if (lineText.length() <= 3 || !lineText.startsWith("名")) {
                            name = lineText;
                        } else {
                            name = lineText.substring(1);
                        }
                    } else if (this.idNumberRect.contains(centerX, centerY)) {
                        // The identity number is handled outside the found check. An 18-character
                        // line is accepted when the check digit computed from its first 17
                        // characters equals its last character.
                        if (lineText.length() == 18) {
                            String head = lineText.substring(0, 17);
                            String tail = lineText.substring(17, 18);
                            if (IDCardEditView.checkDigit(head).equals(tail)) {
                                this.activity.idCardText.setText(this.idCard);
                                this.idCard = lineText;
                            } else {
                                this.activity.idCardText.setText("验证" + lineText);
                            }
                        }
                    } else if (this.originRect.contains(centerX, centerY)) {
                        // Both the two-character and the one-character label prefixes are
                        // stripped, so a line cut partway through the label still yields just the
                        // value.
                        if (lineText.startsWith("籍贯")) {
                            origin = lineText.substring(2);
                        } else if (lineText.startsWith("贯")) {
                            origin = lineText.substring(1);
                        } else {
                            origin = lineText;
                        }
                    } else if (this.nationRect.contains(centerX, centerY)) {
                        if (lineText.startsWith("民族")) {
                            nation = lineText.substring(2);
                        } else if (lineText.startsWith("族")) {
                            nation = lineText.substring(1);
                        } else {
                            nation = lineText;
                        }
                    } else if (this.addressRect.contains(centerX, centerY)) {
                        if (lineText.startsWith("服务处所")) {
                            work = lineText.substring(4);
                        } else if (lineText.startsWith("处所")) {
                            work = lineText.substring(2);
                        } else if (lineText.startsWith("所")) {
                            work = lineText.substring(1);
                        } else {
                            work = lineText;
                        }
                    } else if (this.occupationRect.contains(centerX, centerY)) {
                        if (lineText.startsWith("职业")) {
                            occupation = lineText.substring(2);
                        } else if (lineText.startsWith("业")) {
                            occupation = lineText.substring(1);
                        } else {
                            // With no known prefix, everything after the first occurrence of the
                            // label's last character is kept, and a line without that character is
                            // taken whole.
                            int idx = lineText.indexOf("业");
                            if (idx < 0) {
                                occupation = lineText;
                            } else {
                                occupation = lineText.substring(idx + 1);
                            }
                        }
                    }
                }
                items = listBlocks;
            }
            // Each field keeps the reading seen in the most frames so far
            if (found) {
                // Names of one character are ignored. Example: frame 1 reads A, which is adopted
                // with count 1. Frame 2 reads B, stored at 1 but not adopted. Frame 3 reads B
                // again; its count of 2 exceeds 1, so B wins with best 2. Frame 4 reads A; its
                // count of 2 does not exceed 2, so B stays.
                if (name != null && name.length() > 1) {
                    if (this.nameCounts.containsKey(name)) {
                        int count = ((Integer) this.nameCounts.get(name)).intValue() + 1;
                        this.nameCounts.put(name, count);
                        if (name.equals(this.name) || this.nameBestCount < count) {
                            this.name = name;
                            this.nameBestCount = count;
                        }
                    } else {
                        // A reading not seen before is adopted at once only when the field is
                        // still empty.
                        if (this.name == null) {
                            this.name = name;
                            this.nameBestCount = 1;
                        }
                        this.nameCounts.put(name, 1);
                    }
                    this.activity.nameText.setText(this.name);
                }
                if (origin != null) {
                    if (this.originCounts.containsKey(origin)) {
                        int count2 = ((Integer) this.originCounts.get(origin)).intValue() + 1;
                        this.originCounts.put(origin, count2);
                        if (origin.equals(this.origin) || this.originBestCount < count2) {
                            this.origin = origin;
                            this.originBestCount = count2;
                        }
                    } else {
                        if (this.origin == null) {
                            this.origin = origin;
                            this.originBestCount = 1;
                        }
                        this.originCounts.put(origin, 1);
                    }
                    this.activity.originText.setText(this.origin);
                }
                if (nation != null) {
                    if (this.nationCounts.containsKey(nation)) {
                        int count3 = ((Integer) this.nationCounts.get(nation)).intValue() + 1;
                        this.nationCounts.put(nation, count3);
                        if (nation.equals(this.nation) || this.nationBestCount < count3) {
                            this.nation = nation;
                            this.nationBestCount = count3;
                        }
                    } else {
                        if (this.nation == null) {
                            this.nation = nation;
                            this.nationBestCount = 1;
                        }
                        this.nationCounts.put(nation, 1);
                    }
                    this.activity.nationText.setText(this.nation);
                }
                // Work is the address-region text with the occupation-region text appended. Either
                // alone is used when the other is missing, and the result is voted on like the
                // other fields.
                if (work != null) {
                    if (occupation != null) {
                        work += occupation;
                    }
                } else if (occupation != null) {
                    work = occupation;
                }
                if (work != null) {
                    if (this.workCounts.containsKey(work)) {
                        int count4 = ((Integer) this.workCounts.get(work)).intValue() + 1;
                        this.workCounts.put(work, count4);
                        if (work.equals(this.work) || this.workBestCount < count4) {
                            this.work = work;
                            this.workBestCount = count4;
                        }
                    } else {
                        if (this.work == null) {
                            this.work = work;
                            this.workBestCount = 1;
                        }
                        this.workCounts.put(work, 1);
                    }
                    this.activity.workText.setText(this.work);
                }
            }
            // resultCount > 3 requires at least four non-empty frames, so a single early frame
            // cannot end the scan even if every field happens to be filled.
            if (this.name != null && this.idCard != null && this.nation != null && this.origin != null && this.work != null && this.resultCount > 3) {
                // The values go into the activity's own launching intent, which is then returned
                // as the result data.
                Intent intent = this.activity.getIntent();
                intent.putExtra("name", this.name);
                intent.putExtra("idCard", this.idCard);
                intent.putExtra("nation", this.nation);
                intent.putExtra("origin", this.origin);
                intent.putExtra("work", this.work);
                this.activity.resultHandler.sendEmptyMessage(0);
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
            }
        }
    }
}
