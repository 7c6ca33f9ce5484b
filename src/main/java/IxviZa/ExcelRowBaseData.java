package IxviZa;

/**
 * One data row of an export: wraps the model object whose ExcelProperty fields fill the row.
 */
public class ExcelRowBaseData<T> {

    private T data;

    public ExcelRowBaseData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
