/*
 * Holds one export row of 24 String cells, built the same way as CrrcExcelExportModel. Each field
 * has an ExcelProperty with an index from 0 to 23, with no gap or repeat, and a Chinese header
 * title. The class carries ExcelRowProperty with its defaults. Values enter through the setters or
 * the all-field constructor and leave through the getters. Nothing is computed, converted or
 * validated, so the data is exactly what the caller set, null included.
 */
package IxviZa;

/**
 * With no attributes given, titleHeight and height are both 330 and autoFitCol is true.
 */
@ExcelRowProperty
public class GssbExcelExportModel {

    /**
     * Titles are literal Chinese strings kept in the annotation exactly as written. The index, not
     * the declaration order, is the column number recorded on each field.
     */
    @ExcelProperty(index = 0, title = "工号")
    private String workno;
    @ExcelProperty(index = 1, title = "姓名")
    private String name;
    @ExcelProperty(index = 2, title = "证照类型")
    private String zzlx;
    @ExcelProperty(index = 3, title = "证照号码")
    private String zzno;
    /**
     * Income and deduction amounts from index 4 on are Strings. No parsing, rounding or sign check
     * happens here, so "" or non-numeric text is kept as is.
     */
    @ExcelProperty(index = 4, title = "本期收入")
    private String bqsr;
    @ExcelProperty(index = 5, title = "本期免税收入")
    private String bqmssr;
    @ExcelProperty(index = 6, title = "基本养老保险费")
    private String jbylbxf;
    /**
     * jbylbxf1 (index 7) is a separate column from jbylbxf (index 6) and has its own title. sybxf1
     * (index 10) and sybxf (index 8) likewise differ. The trailing 1 only keeps the field names
     * apart.
     */
    @ExcelProperty(index = 7, title = "基本医疗保险费")
    private String jbylbxf1;
    @ExcelProperty(index = 8, title = "失业保险费")
    private String sybxf;
    @ExcelProperty(index = 9, title = "工伤保险费")
    private String gsbxf;
    @ExcelProperty(index = 10, title = "生育保险费")
    private String sybxf1;
    @ExcelProperty(index = 11, title = "住房公积金")
    private String zfgjj;
    /**
     * Indices 12 to 16 are the five columns whose titles begin with 累计. They are stored as
     * independent Strings, so nothing here totals them.
     */
    @ExcelProperty(index = 12, title = "累计子女教育")
    private String ljznjy;
    @ExcelProperty(index = 13, title = "累计继续教育")
    private String ljjxjy;
    @ExcelProperty(index = 14, title = "累计住房贷款利息")
    private String ljzfdklx;
    @ExcelProperty(index = 15, title = "累计住房租金")
    private String ljzfzj;
    @ExcelProperty(index = 16, title = "累计赡养老人")
    private String ljsylr;
    @ExcelProperty(index = 17, title = "企业(职业)年金")
    private String qynj;
    @ExcelProperty(index = 18, title = "商业健康保险")
    private String syjkbx;
    @ExcelProperty(index = 19, title = "税延养老保险")
    private  String syylbx;
    @ExcelProperty(index = 20, title = "其他")
    private String other;
    @ExcelProperty(index = 21, title = "准予扣除的捐赠额")
    private String zykcdjze;
    @ExcelProperty(index = 22, title = "减免税额")
    private String jmse;
    /**
     * remark is the last field, index 23, which makes 24 annotated fields. A column appended after
     * it would take index 24.
     */
    @ExcelProperty(index = 23, title = "备注")
    private String remark;

    /**
     * The accessors below are plain field reads and writes, with no copy, trim or null handling,
     * so a setter's argument is returned unchanged by its getter.
     */
    public String getWorkno() {
        return workno;
    }

    public void setWorkno(String workno) {
        this.workno = workno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZzlx() {
        return zzlx;
    }

    public void setZzlx(String zzlx) {
        this.zzlx = zzlx;
    }

    public String getZzno() {
        return zzno;
    }

    public void setZzno(String zzno) {
        this.zzno = zzno;
    }

    public String getBqsr() {
        return bqsr;
    }

    public void setBqsr(String bqsr) {
        this.bqsr = bqsr;
    }

    public String getBqmssr() {
        return bqmssr;
    }

    public void setBqmssr(String bqmssr) {
        this.bqmssr = bqmssr;
    }

    public String getJbylbxf() {
        return jbylbxf;
    }

    public void setJbylbxf(String jbylbxf) {
        this.jbylbxf = jbylbxf;
    }

    public String getJbylbxf1() {
        return jbylbxf1;
    }

    public void setJbylbxf1(String jbylbxf1) {
        this.jbylbxf1 = jbylbxf1;
    }

    public String getSybxf() {
        return sybxf;
    }

    public void setSybxf(String sybxf) {
        this.sybxf = sybxf;
    }

    public String getGsbxf() {
        return gsbxf;
    }

    public void setGsbxf(String gsbxf) {
        this.gsbxf = gsbxf;
    }

    public String getSybxf1() {
        return sybxf1;
    }

    public void setSybxf1(String sybxf1) {
        this.sybxf1 = sybxf1;
    }

    public String getZfgjj() {
        return zfgjj;
    }

    public void setZfgjj(String zfgjj) {
        this.zfgjj = zfgjj;
    }

    public String getLjznjy() {
        return ljznjy;
    }

    public void setLjznjy(String ljznjy) {
        this.ljznjy = ljznjy;
    }

    public String getLjjxjy() {
        return ljjxjy;
    }

    public void setLjjxjy(String ljjxjy) {
        this.ljjxjy = ljjxjy;
    }

    public String getLjzfdklx() {
        return ljzfdklx;
    }

    public void setLjzfdklx(String ljzfdklx) {
        this.ljzfdklx = ljzfdklx;
    }

    public String getLjzfzj() {
        return ljzfzj;
    }

    public void setLjzfzj(String ljzfzj) {
        this.ljzfzj = ljzfzj;
    }

    public String getLjsylr() {
        return ljsylr;
    }

    public void setLjsylr(String ljsylr) {
        this.ljsylr = ljsylr;
    }

    public String getQynj() {
        return qynj;
    }

    public void setQynj(String qynj) {
        this.qynj = qynj;
    }

    public String getSyjkbx() {
        return syjkbx;
    }

    public void setSyjkbx(String syjkbx) {
        this.syjkbx = syjkbx;
    }

    public String getSyylbx() {
        return syylbx;
    }

    public void setSyylbx(String syylbx) {
        this.syylbx = syylbx;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getZykcdjze() {
        return zykcdjze;
    }

    public void setZykcdjze(String zykcdjze) {
        this.zykcdjze = zykcdjze;
    }

    public String getJmse() {
        return jmse;
    }

    public void setJmse(String jmse) {
        this.jmse = jmse;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Argument k is stored in the field annotated with index k: workno is 0, syylbx is 19 and
     * remark is 23. A positional call therefore follows column order. With 24 parameters all of
     * type String, the compiler cannot detect a swapped pair.
     */
    public GssbExcelExportModel(String workno, String name, String zzlx, String zzno, String bqsr, String bqmssr, String jbylbxf, String jbylbxf1, String sybxf, String gsbxf, String sybxf1, String zfgjj, String ljznjy, String ljjxjy, String ljzfdklx, String ljzfzj, String ljsylr, String qynj, String syjkbx, String syylbx, String other, String zykcdjze, String jmse, String remark) {
        this.workno = workno;
        this.name = name;
        this.zzlx = zzlx;
        this.zzno = zzno;
        this.bqsr = bqsr;
        this.bqmssr = bqmssr;
        this.jbylbxf = jbylbxf;
        this.jbylbxf1 = jbylbxf1;
        this.sybxf = sybxf;
        this.gsbxf = gsbxf;
        this.sybxf1 = sybxf1;
        this.zfgjj = zfgjj;
        this.ljznjy = ljznjy;
        this.ljjxjy = ljjxjy;
        this.ljzfdklx = ljzfdklx;
        this.ljzfzj = ljzfzj;
        this.ljsylr = ljsylr;
        this.qynj = qynj;
        this.syjkbx = syjkbx;
        this.syylbx = syylbx;
        this.other = other;
        this.zykcdjze = zykcdjze;
        this.jmse = jmse;
        this.remark = remark;
    }

    /**
     * Declaring the 24-argument constructor removes Java's implicit no-argument constructor. This
     * explicit empty one allows an instance with every field null that is then filled through the
     * setters.
     */
    public GssbExcelExportModel() {
    }
}
