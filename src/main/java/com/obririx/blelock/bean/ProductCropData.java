/*
 * A plain value holder that links a product to a corporation by key ids and can carry nested
 * product and corporation details. It only stores and returns values, with no checks or derived
 * fields.
 */
package com.obririx.blelock.bean;

public class ProductCropData {

    private String id;

    private String productKeyid;

    private String corpKeyid;

    /**
     * Nested product details. Being a non-static inner class, a ProductData instance needs an
     * enclosing ProductCropData to be created.
     */
    private ProductData product;

    /**
     * Nested corporation details, with the same enclosing-instance rule as ProductData.
     */
    private CorpData sysCorp;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductKeyid() {
        return productKeyid;
    }

    public void setProductKeyid(String productKeyid) {
        this.productKeyid = productKeyid;
    }

    public String getCorpKeyid() {
        return corpKeyid;
    }

    public void setCorpKeyid(String corpKeyid) {
        this.corpKeyid = corpKeyid;
    }

    public ProductData getProduct() {
        return product;
    }

    public void setProduct(ProductData product) {
        this.product = product;
    }

    public CorpData getSysCorp() {
        return sysCorp;
    }

    public void setSysCorp(CorpData sysCorp) {
        this.sysCorp = sysCorp;
    }

    /**
     * Holds a corporation's name and code, with one getter and setter for each.
     */
    public class CorpData {

        private String corpName;

        private String corpCode;


        public String getCorpCode() {
            return corpCode;
        }

        public void setCorpCode(String corpCode) {
            this.corpCode = corpCode;
        }

        public String getCorpName() {
            return corpName;
        }

        public void setCorpName(String corpName) {
            this.corpName = corpName;
        }
    }

    /**
     * Its four fields have no accessors here, so code outside this class cannot read or set them
     * directly.
     */
    public class ProductData
    {
        private String productName;

        private String deviceType;

        private String productKey;

        private String description;
    }
}
