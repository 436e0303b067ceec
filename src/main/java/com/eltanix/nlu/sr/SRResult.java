/*
 * Mutable holder for one recognition outcome: raw and NLU text, confidence, error, scene, delay
 * flag, session, focus and timing, all set through plain setters. The constructor calls init,
 * which nulls the three text fields and resets scene to ROOT, isDelay to false and errno to 0.
 * init leaves confidence, rt, decoderType, sessionID, focus and the timing fields unchanged, so an
 * object reused after init keeps their old values.
 */
package com.eltanix.nlu.sr;

import com.eltanix.nlu.utils.NlpScene;

public class SRResult {
	private  float confidence;
	private int errno;
	private int voiceDuration;//音频长度
	private String text;
	private String nluText;
	private String originNluText;
	private float rt;
	private int decoderType;
	private String scene;
	/**
	 * Boxed, so setIsDelay(null) is stored and getIsDelay then returns null.
	 */
	private Boolean isDelay;
	private int sessionID;
	private String focus;
	private long startTime;
	private long srDuration;
	
	public long getSrDuration() {
		return srDuration;
	}

	public void setSrDuration(long srDuration) {
		this.srDuration = srDuration;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(int duration) {
		this.voiceDuration = duration;
	}

	public SRResult(){
		
		this.init();
	}
	
	/**
	 * Can be called again to reuse the object, within the limits given for the constructor.
	 */
	public void init(){
		this.text = null;
		this.nluText = null;
		this.originNluText = null;
		this.scene=NlpScene.ROOT;
		this.isDelay=false;
		this.errno=0;
	}
	
	
	/**
	 * Strips every "<s>" and "</s>" marker, so the returned text can differ from what setText
	 * stored. Example: "<s>hello</s>" becomes "hello". A null text stays null.
	 */
	public String getText(){
		if(text == null)
			return null;
		return text.replace("<s>", "").replace("</s>", "");
	}
	
	public float getConfidence(){
		return confidence;
	}
	
	public int getError(){
		return errno;
	}

	public void setText(String text){
		this.text = text;
	}
	
	public void setConfidence(float confidence){
		this.confidence = confidence;
	}
	 
	public void setError(int error){
		this.errno = error;
	}
	 public float getRt() {
			return rt;
		}

	    public void setRt(float rt) {
			this.rt = rt;
		}
	    
	    public int getDecoderType() {
			return decoderType;
		}

	    public void setDecoderType(int decoderType) {
			this.decoderType = decoderType;
		}
	    
	    public String getNluText() {
			return nluText;
		}

	    public void setNluText(String nluText) {
			this.nluText = nluText;
		}
	    
	    public String getScene() {
			return scene;
		}

	    public void setScene(String scene) {
			this.scene = scene;
		}
	    
	    public int getSessionID(){
	    	return sessionID;
	    }
	    public void setSessionID(int sessionID) {
			this.sessionID = sessionID;
		}
	    
	    public String getFocus(){
	    	return focus;
	    }
	    public void setFocus(String focus) {
			this.focus = focus;
		}
	    
	    public Boolean getIsDelay() {
			return isDelay;
		}

	    public void setIsDelay(Boolean isDelay) {
			this.isDelay = isDelay;
		}

	    public String getOriginNluText() {
			return originNluText;
		}

	    public void setOriginNluText(String originNluText) {
			this.originNluText = originNluText;
		}
	    
}
