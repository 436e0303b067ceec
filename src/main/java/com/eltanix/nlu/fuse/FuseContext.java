/*
 * Holds one session's results by decoder slot, plus the index of the chosen result that getFinal
 * returns. The fuse filters write the index, and FuseResult fills and resets the slots.
 */
package com.eltanix.nlu.fuse;

import com.eltanix.nlu.sr.SRResult;

public class FuseContext {
	
	public SRResult [] results;
	private int resultNum;
	
	public int getResultIndex() {
		return resultIndex;
	}

	public void setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
	}

	private int resultIndex;
	
	public SRResult getFinal(){
		return results[resultIndex]; 
	}
	
	public FuseContext(int resultNum){
		this.resultNum = resultNum;
		results = new SRResult [resultNum];
	}
	
	public int getResultNum() {
		return resultNum;
	}

	public void setResultNum(int resultNum) {
		this.resultNum = resultNum;
	}

	public void setResult(int sid,SRResult result){
		results[sid] = result;
	}
	
	/**
	 * Clears only the first resultNum slots, and setResultNum leaves the array at its built size.
	 */
	public void init(){
		for(int i=0;i<resultNum;i++){
			results[i] =null;
		}
		resultIndex =0;
	}
	
}
