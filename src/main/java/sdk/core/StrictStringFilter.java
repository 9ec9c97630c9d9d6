package sdk.core;

/**
 * 字符串筛选
 */
public interface StrictStringFilter extends StringFilter {

}
