/*
 * Service entry that may hold a list of nested Servicio entries, passed on either through Java
 * serialization or as an Android Parcelable. writeToParcel writes the detail, the type and then
 * the list, and the Parcel constructor reads them back in that same order. The nested list makes
 * writing and reading recursive, one level per depth of nesting.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Servicio implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	private DetalleServicio servicio;
	private String tipo;
	private List<Servicio> serviciosXCategoria;
	
	/**
	 * The only declared constructor, so Java supplies no no-argument one; the class loaders let
	 * the Parcel rebuild DetalleServicio and the nested Servicio elements.
	 */
	public Servicio(Parcel in) {
	    servicio = in.readParcelable(DetalleServicio.class.getClassLoader());
	    tipo = in.readString();
	    serviciosXCategoria = in.readArrayList(Servicio.class.getClassLoader());
	  }
	
	public DetalleServicio getServicio() {
		return servicio;
	}
	public void setServicio(DetalleServicio servicio) {
		this.servicio = servicio;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public List<Servicio> getServiciosXCategoria() {
		return serviciosXCategoria;
	}
	public void setServiciosXCategorias(List<Servicio> serviciosXCategoria) {
		this.serviciosXCategoria = serviciosXCategoria;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element by its type, so nested Servicio entries go through this
		// same method again.
		dest.writeParcelable(servicio, flags);
		dest.writeString(tipo);
		dest.writeList(serviciosXCategoria);
	}
	
	public static final Creator<Servicio> CREATOR = new Creator<Servicio>() {
	    @Override
	    public Servicio createFromParcel(Parcel in) {
	      return new Servicio(in);
	    }

	    @Override
	    public Servicio[] newArray(int size) {
	      return new Servicio[size];
	    }
	  };

	
}
