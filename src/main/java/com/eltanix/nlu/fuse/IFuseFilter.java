package com.eltanix.nlu.fuse;

/**
 * One fusion rule: Fuse answers FuseResult.FUSE_SUCCESS (ctx's result index chosen),
 * FUSE_HANDLED (wait; the filter calls back later) or FUSE_PASS (next filter).
 */
public interface IFuseFilter {
	int Fuse(FuseContext ctx);

	void SetCallback(FilterListener callback);
}
