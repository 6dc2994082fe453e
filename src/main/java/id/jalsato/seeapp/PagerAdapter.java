/*
 * Supplies item-category tabs to a pager: positions 0, 1 and 2 give the kiloan, premium and
 * dryclean fragments, and the page count is whatever idTab the caller passes.
 */
package id.jalsato.seeapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import id.jalsato.seeapp.FrgItem.FrgDryclean;
import id.jalsato.seeapp.FrgItem.FrgKiloan;
import id.jalsato.seeapp.FrgItem.FrgPremium;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int idTab;

    public PagerAdapter(FragmentManager fm, int idTab) {
        super(fm);
        this.idTab = idTab;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                FrgKiloan tab1 = new FrgKiloan();
                return tab1;
            case 1:
                FrgPremium tab2 = new FrgPremium();
                return tab2;
            case 2:
                FrgDryclean tab3 = new FrgDryclean();
                return tab3;
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        // idTab is returned unchanged; getItem builds a fragment only for positions 0 to 2, so the
        // caller's count decides how many of those tabs appear.
        return idTab;
    }
}
