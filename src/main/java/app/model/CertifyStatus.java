package app.model;

/**
 * Enum of certify status
 */
public enum CertifyStatus
{
	// 未认证
	UN_CERTIFY("未认证"),
	// 认证中
	CERTIFYING("认证中"),
	// 已认证
	CERTIFIED("已认证");

    public final String label;

    private CertifyStatus(String label)
    {
    	this.label = label;
    }

    public String getLabel()
    {
    	return label;
    }
}
