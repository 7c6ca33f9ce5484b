// Stand-in for the kd.bos platform: the status a bill opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW
}
