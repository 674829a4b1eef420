/*
 * Holds one document as used by DatabaseHelper. ID, IdClassDoc, IdDoc, DescDoc, Matricola, Modello
 * and IdTypeDoc mirror the DOCUMENT table's columns, and InsertDocument reads the last six of them
 * through their getters, leaving ID to SQLite. Filename, UrlParam, Dimensione and childrenCount
 * have no column; when DatabaseHelper reads a document it derives Filename as IDDOC and IDTYPEDOC
 * joined by a dot and passes an empty string and zeros for the rest.
 */
package it.norsatix.mobile.bongard.classes;

public class ObjDoc {

	private int ID=0;
	/**
	 * The -1 default never survives construction, since the constructor always overwrites it with
	 * its argument.
	 */
	private int IdClassDoc=-1;
	private String IdDoc="";
	private String DescDoc="";
	private String Matricola="";
    private String Modello="";
    private String IdTypeDoc="";
    private String Filename="";
    private String UrlParam="";
    private int Dimensione=0;
    private int childrenCount = 0;
    
	/**
	 * Parameter order differs from the order in which the setters run (urlParam and dimensione are
	 * set before filename); each setter touches only its own field, so the order has no effect.
	 */
	public ObjDoc(int id,int idClassDoc,String idDoc,String descDoc,String matricola,String modello,String idTypeDoc,String filename,String urlParam,int dimensione,int childCount)
	{
		setID(id);
		setIdClassDoc(idClassDoc);
		setIdDoc(idDoc);
		setDescDoc(descDoc);
		setMatricola(matricola);
		setModello(modello);
		setIdTypeDoc(idTypeDoc);
		setUrlParam(urlParam);
		setDimensione(dimensione);
		setFilename(filename);
		setChildrenCount(childCount);
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int id) {
		ID = id;
	}
	public int getIdClassDoc() {
		return IdClassDoc;
	}
	public void setIdClassDoc(int idClassDoc) {
		IdClassDoc = idClassDoc;
	}
	public String getIdDoc() {
		return IdDoc;
	}
	public void setIdDoc(String idDoc) {
		IdDoc = idDoc;
	}
	public String getDescDoc() {
		return DescDoc;
	}
	public void setDescDoc(String descDoc) {
		DescDoc = descDoc;
	}
	public String getMatricola() {
		return Matricola;
	}
	public void setMatricola(String matricola) {
		Matricola = matricola;
	}
	public String getModello() {
		return Modello;
	}
	public void setModello(String modello) {
		Modello = modello;
	}
	public String getIdTypeDoc() {
		return IdTypeDoc;
	}
	public void setIdTypeDoc(String idTypeDoc) {
		IdTypeDoc = idTypeDoc;
	}

	public String getUrlParam() {
		return UrlParam;
	}

	public void setUrlParam(String urlParam) {
		UrlParam = urlParam;
	}

	public int getDimensione() {
		return Dimensione;
	}

	public void setDimensione(int dimensione) {
		Dimensione = dimensione;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public String getFilename() {
		return Filename;
	}

	public void setFilename(String filename) {
		Filename = filename;
	}
	
}
