/*
 * Holds one row of the scanned-code history as strings, built by DatabaseHelper's history queries.
 * Every construction there passes 0 for childrenCount, and the date and place arrive swapped
 * between Dove and Quando, as the constructor calls show.
 */
package it.norsatix.mobile.bongard.classes;

public class ObjCode {
	
	private String Id="";
	private String Code="";
	private String Dove="";
	private String Quando="";
	/**
	 * Not a history table column; set only from the constructor's last argument.
	 */
	private int childrenCount = 0;
	
	public ObjCode(String id,String code,String dove,String quando,int childCount)
	{
	    setId(id);
	    setCode(code);
	    setDove(dove);
	    setQuando(quando);
	    setChildrenCount(childCount);
	}


	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getDove() {
		return Dove;
	}

	public void setDove(String dove) {
		Dove = dove;
	}

	public String getQuando() {
		return Quando;
	}

	public void setQuando(String quando) {
		Quando = quando;
	}
	
	
}
