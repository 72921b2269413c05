/*
 * Plain data holder for one analysis history row: title and type.
 */
package app.ui2;

// 分析列表项
public final class AnalyseItem 
{
    public String title; // 标题
    public int type;
}
