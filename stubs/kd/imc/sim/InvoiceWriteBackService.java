// Plain stand-in for the invoice app's write-back services: marks one write-back of an invoice done.
package kd.imc.sim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InvoiceWriteBackService {

    private final String statusField;

    public InvoiceWriteBackService(String statusField) {
        this.statusField = statusField;
    }

    public void writeBack(Object pk) {
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle(pk, "sim_vatinvoice");
        invoice.set(statusField, "1");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
    }
}
