/*
 * Carries six String values naming an operator and its product and class codes; each getter and
 * setter stores and returns its value unchanged, with no parsing or validation.
 */
package py.com.personal.asteriscopdv.models;

@SuppressWarnings("unused")
public class PlanesOperadoraInfo {
		/**
		 * No constructor fills these fields, so each one reads null until callers set it through
		 * its setter.
		 */
		private String operadora;
		private String codOperadora;
		private String codProdN;
		private String codProd;
		private String codClasN;
		private String codClas;
		
		public String getOperadora() {
			return operadora;
		}
		public void setOperadora(String operadora) {
			this.operadora = operadora;
		}
		public String getCodOperadora() {
			return codOperadora;
		}
		public void setCodOperadora(String codOperadora) {
			this.codOperadora = codOperadora;
		}
		public String getCodProdN() {
			return codProdN;
		}
		public void setCodProdN(String codProdN) {
			this.codProdN = codProdN;
		}
		public String getCodProd() {
			return codProd;
		}
		public void setCodProd(String codProd) {
			this.codProd = codProd;
		}
		public String getCodClasN() {
			return codClasN;
		}
		public void setCodClasN(String codClasN) {
			this.codClasN = codClasN;
		}
		public String getCodClas() {
			return codClas;
		}
		public void setCodClas(String codClas) {
			this.codClas = codClas;
		}
}
