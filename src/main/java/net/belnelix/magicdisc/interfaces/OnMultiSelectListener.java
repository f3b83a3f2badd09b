package net.belnelix.magicdisc.interfaces;

public interface OnMultiSelectListener {
	/**
	 * @param isEdit 当前是否是编辑
	 * @return 是否继续下一步 否则直接中断
	 */
	public boolean onSelect(boolean isEdit);
	
	/**
	 * @return 是否选中了文件
	 */
	public boolean isHasSelected();
	
	/**
	 * @param isEdit 当前是否是编辑
	 * @return 是否继续下一步 否则直接中断
	 */
	public boolean onAllSelect(boolean isEdit);
}
