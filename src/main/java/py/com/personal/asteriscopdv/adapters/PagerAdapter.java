/*
 * Supplies the pages of a tabbed screen from three caller-set values: a module id, a page count
 * and tab titles. The pager asks getCount how many pages exist, getItem for a new fragment at each
 * position and getPageTitle for each tab label. getItem chooses the fragment class from the pair
 * (idModulo, position). For several modules it also puts a string in a Bundle, so one fragment
 * class serves several tabs. The setters only store values and send no change notification, so
 * they belong before the adapter is attached, or must be followed by notifyDataSetChanged.
 */
package py.com.personal.asteriscopdv.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import py.com.personal.asteriscopdv.fragments.ActivacionFragment;
import py.com.personal.asteriscopdv.fragments.BeneficiosFragment;
import py.com.personal.asteriscopdv.fragments.CalculadoraFragment;
import py.com.personal.asteriscopdv.fragments.CedulaListFragment;
import py.com.personal.asteriscopdv.fragments.ComparativosFragment;
import py.com.personal.asteriscopdv.fragments.ConsultaSaldoFragment;
import py.com.personal.asteriscopdv.fragments.DepositosFragment;
import py.com.personal.asteriscopdv.fragments.EnvioPinFragment;
import py.com.personal.asteriscopdv.fragments.GirosFragment;
import py.com.personal.asteriscopdv.fragments.InfoFragment;
import py.com.personal.asteriscopdv.fragments.MiCuentaFragment;
import py.com.personal.asteriscopdv.fragments.MultiproductoFragment;
import py.com.personal.asteriscopdv.fragments.OfertaFragment;
import py.com.personal.asteriscopdv.fragments.PrestamoSaldoFragment;
import py.com.personal.asteriscopdv.fragments.RetirosFragment;
import py.com.personal.asteriscopdv.fragments.SabiasQueFragment;
import py.com.personal.asteriscopdv.fragments.ServicioPorCategoriaFragment;
import py.com.personal.asteriscopdv.fragments.SolicitarPortabilidadFragment;
import py.com.personal.asteriscopdv.fragments.SolicitudSBListFragment;
import py.com.personal.asteriscopdv.fragments.VentaMasivaMaxiCargaFragment;
import py.com.personal.asteriscopdv.fragments.VentaMasivaSaldoFragment;
import py.com.personal.asteriscopdv.fragments.VentaPacksFragment;
import py.com.personal.asteriscopdv.fragments.VentaSaldoFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts at 0, so a new adapter shows no pages until setPageCount is called; in module 4 its
     * value also decides whether the loan page exists.
     */
    private int pageCount = 0;
    /**
     * Default titles with three entries; getPageTitle indexes this array directly, so its length
     * must be at least pageCount.
     */
    private String[] tabTitles = new String[]{"Tab1", "Tab2", "Tab3"};
    /**
     * Selects the branch of getItem and defaults to 0; ids with a case are 0 to 5 and 9 to 11, and
     * all others reach the default and get null.
     */
    private int idModulo;

    /**
     * Only the fragment manager is taken here; page count, titles and module all come from the
     * setters.
     */
    public PagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

    }

    /**
     * Retorna la cantidad de páginas que tiene el módulo
     */
    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Instancia aquel Fragmento que le corresponde el tab seleccionado del modulo seleccionado
     */
    @Override
    public Fragment getItem(int position) {
        // Las posiciones no contempladas en un módulo continúan en el caso siguiente
        switch (idModulo) {
            // Module 0 has three tabs. A larger position drops into the module 1 switch and then
            // on to module 2; for example, position 3 matches nothing in case 1 and ends at case
            // 2, returning a CedulaListFragment.
            case 0:
                switch (position) {
                    case 0: // Promociones
                        return new OfertaFragment();
                    case 1: // Comparativo
                        return new ComparativosFragment();
                    case 2: // Sabia que..
                        return new SabiasQueFragment();
                }
            // The default break only leaves the inner switch, so any position above 2 still
            // continues into case 2.
            case 1:
                switch (position) {
                    case 0: // Consulta BDL
                        return new InfoFragment();
                    case 1: // Beneficios del cliente
                        return new BeneficiosFragment();
                    case 2: // Calculadora de Financiación
                        return new CalculadoraFragment();
                    default:
                        break;
                }
            // Module 2 ignores position and returns a CedulaListFragment for every page.
            case 2:
                return new CedulaListFragment();
            // Both tabs use ActivacionFragment and differ only in the TIPO_PLAN string placed in
            // its arguments, PREPA or PCTRL.
            case 3:
                Bundle bundlePlan = new Bundle();
                switch (position) {
                    case 0: // Prepago
                        bundlePlan.putString("TIPO_PLAN", "PREPA");
                        Fragment fragment = new ActivacionFragment();
                        fragment.setArguments(bundlePlan);
                        return fragment;
                    case 1: // Control
                        bundlePlan.putString("TIPO_PLAN", "PCTRL");
                        Fragment fragmentPostpaga = new ActivacionFragment();
                        fragmentPostpaga.setArguments(bundlePlan);
                        return fragmentPostpaga;
                }
            case 4:
                // A page count of exactly 6 adds a sixth tab, PrestamoSaldoFragment at position 5;
                // any other count uses the five-tab list below, where positions 0 to 4 map to the
                // same fragments.
                if (pageCount == 6) {
                    // Incluye la consulta de préstamos
                    switch (position) {
                        case 0: // Nueva Venta
                            return new VentaSaldoFragment();
                        case 1: // Venta Masiva de Saldo
                            return new VentaMasivaSaldoFragment();
                        case 2:
                            return new VentaMasivaMaxiCargaFragment();
                        case 3:
                            return new VentaPacksFragment();
                        case 4:
                            return new ConsultaSaldoFragment();
                        case 5:
                            return new PrestamoSaldoFragment();
                    }
                } else {
                    switch (position) {
                        case 0: // Nueva Venta
                            return new VentaSaldoFragment();
                        case 1: // Venta Masiva de Saldo
                            return new VentaMasivaSaldoFragment();
                        case 2:
                            return new VentaMasivaMaxiCargaFragment();
                        case 3:
                            return new VentaPacksFragment();
                        case 4:
                            return new ConsultaSaldoFragment();
                    }
                }
            // Module 5 has five tabs in fixed order, from GirosFragment at 0 to
            // ServicioPorCategoriaFragment at 4.
            case 5:
                switch (position) {
                    case 0: // Giros
                        return new GirosFragment();
                    case 1: // Retiros
                        return new RetirosFragment();
                    case 2: // Depósitos
                        return new DepositosFragment();
                    case 3: // Mi Cuenta
                        return new MiCuentaFragment();
                    case 4: // Recargas
                        return new ServicioPorCategoriaFragment();
                }
            // Module 9 gives every position a SolicitudSBListFragment, with ESTADO_SOLICITUD
            // chosen by position; a position above 3 still returns the fragment, but with an empty
            // Bundle as its arguments.
            case 9:
                Bundle bundle = new Bundle();
                SolicitudSBListFragment solicitudSBListFragment = new SolicitudSBListFragment();
                switch (position) {
                    case 0: // Todas
                        bundle.putString("ESTADO_SOLICITUD", "TODAS");
                        break;
                    case 1: // Pendientes
                        bundle.putString("ESTADO_SOLICITUD", "PENDIENTES");
                        break;
                    case 2: // En proceso
                        bundle.putString("ESTADO_SOLICITUD", "EN_PROCESO");
                        break;
                    case 3: // Finalizadas
                        bundle.putString("ESTADO_SOLICITUD", "FINALIZADAS");
                        break;
                }
                solicitudSBListFragment.setArguments(bundle);
                return solicitudSBListFragment;
            // Module 10 has two tabs, PIN sending and portability request; any other position
            // falls into module 11.
            case 10:
                switch (position) {
                    case 0: // Envío de PIN
                        return new EnvioPinFragment();
                    case 1: // Solicitud de portabilidad
                        return new SolicitarPortabilidadFragment();
                }
            // Module 11 has three tabs on MultiproductoFragment, told apart only by the TIPO
            // argument A, M or P.
            case 11:
                Bundle bundleMultiproducto = new Bundle();
                switch (position) {
                    case 0: // Activaciones
                        bundleMultiproducto.putString("TIPO", "A");
                        Fragment fragment = new MultiproductoFragment();
                        fragment.setArguments(bundleMultiproducto);
                        return fragment;
                    case 1: // Multiplays
                        bundleMultiproducto.putString("TIPO", "M");
                        Fragment multiplayFragment = new MultiproductoFragment();
                        multiplayFragment.setArguments(bundleMultiproducto);
                        return multiplayFragment;
                    case 2: // IC/XC
                        bundleMultiproducto.putString("TIPO", "P");
                        Fragment icxcFragment = new MultiproductoFragment();
                        icxcFragment.setArguments(bundleMultiproducto);
                        return icxcFragment;
                }
            // Reached by ids without a case and by unmatched positions falling out of module 11;
            // for example, module 10 at position 3 passes through case 11 unmatched and returns
            // null.
            default:
                return null;
        }
    }

    /**
     * Retorna el título del tab
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException once position reaches the array length; with the
        // three default titles, any fourth page fails, as in module 4 with six pages.
        return tabTitles[position];
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Only stores the count; if the adapter is already attached, a change here needs a following
     * notifyDataSetChanged.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String[] getTabTitles() {
        return tabTitles;
    }

    /**
     * The caller's array is stored as given, so later changes the caller makes to it show up as
     * tab titles.
     */
    public void setTabTitles(String[] tabTitles) {
        this.tabTitles = tabTitles;
    }

    public int getIdModulo() {
        return idModulo;
    }

    /**
     * Only stores the id; getItem reads it the next time it is called.
     */
    public void setIdModulo(int idModulo) {
        this.idModulo = idModulo;
    }
}
