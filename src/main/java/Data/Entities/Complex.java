/*
 * Maps one row of the complexes table to a JPA entity in the middle of a tree. It points up to a
 * Group through a lazily loaded many-to-one on parent_id and owns a list of Program rows that are
 * saved and removed with it. The stored parent_id is written only through the group reference;
 * parentId is a read-only mirror of it. The copy constructor keeps the id, so its result stands
 * for the same row, while getComplexData drops the id so the result can be inserted as a new row.
 */
package Data.Entities;

import Data.Interfaces.DataItem;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.ColumnDefault;

@Entity
@Table(name = "complexes")
public class Complex implements DataItem {

        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        @Column(name = "id")
        private int id;

        /**
         * Because insertable and updatable are false, JPA never writes this field, so setParentId
         * changes only the in-memory value; the saved parent_id follows whatever group was passed
         * to setParent.
         */
        @Column(name = "parent_id", insertable=false, updatable=false)
        private int parentId;

        @Column(name = "name")
        private String name;


        @Column(name = "device_type")
        private int deviceType;

        @Column(name = "favorite_date")
        private String favoriteDate;

        @Column(name = "creat_date")
        private String creatDate;

        @ColumnDefault("0")
        @Column(name = "polarity_percent_time")
        private byte polarityPercentTime;

        @Column(name = "item_type")
        private int itemType;

        @ColumnDefault("false")
        @Column(name = "for_one_patients")
        private boolean forOnePatients;

        @ManyToOne(fetch = FetchType.LAZY)
        @JoinColumn(name = "parent_id")
        private Group group;

        /**
         * mappedBy means Program.complex owns the foreign key, so a Program added here is stored
         * under this Complex only if its setParent also receives this Complex; with orphanRemoval,
         * dropping a Program from the list deletes its row on flush.
         */
        @OneToMany(mappedBy = "complex", cascade = CascadeType.ALL, orphanRemoval = true)
        private List<Program> programs = new ArrayList<Program>();

        /**
         * parentId starts at 1, but group stays null, so until setParent is called the 1 is not
         * what gets stored as parent_id.
         */
        public Complex() {
                this.parentId = 1;
                this.name = "";
        }

        /**
         * Copies the id and shares the group reference, so the result stands for the same row;
         * programs is not copied and starts as a new empty list.
         */
        public Complex(Complex complex) {
                this.id = complex.getId();
                this.name = complex.getName();
                this.parentId = complex.parentId;
                this.group = complex.getGroup();
                this.itemType = complex.getItemType();
                this.favoriteDate = complex.getFavoriteDate();
                this.creatDate = complex.getCreatDate();
                this.deviceType = complex.getDeviceType();
                this.polarityPercentTime = complex.getPolarityPercentTime();
                this.forOnePatients = complex.isForOnePatients();
        }

        /**
         * group is left null here, as in the two-argument constructor below, so parentId is only
         * the in-memory mirror until setParent is called.
         */
        public Complex(String name, int parentId, String favoriteDate, String creatDate) {

                this.name = name;
                this.parentId = parentId;
                this.favoriteDate = favoriteDate;
                this.creatDate = creatDate;

        }

        public Complex(int parentId, String name) {
                this.name = name;
                this.parentId = parentId;
        }

        /**
         * Ignores this and builds from the argument: id stays 0 for the identity insert, programs
         * stays empty, and the group reference is shared. Starting from the no-arg constructor, a
         * source with parentId 7 gives a copy holding 1, then 7 once setParentId runs.
         */
        public Complex getComplexData(Complex complex) {

                Complex complexData = new Complex();

                complexData.setName(complex.getName());
                complexData.setParentId(complex.getParentId());
                complexData.setParent(complex.getGroup());
                complexData.setItemType(complex.getItemType());
                complexData.setFavoriteDate(complex.getFavoriteDate());
                complexData.setCreatDate(complex.getCreatDate());
                complexData.setDeviceType(complex.getDeviceType());

                complexData.setPolarityPercentTime(complex.getPolarityPercentTime());
                complexData.setForOnePatients(complex.isForOnePatients());

                return complexData;
        }

        @Override
        public int getId() {

                return this.id;
        }

        public String getName() {

                return this.name;
        }

        @Override
        public int getParentId() {

                return this.parentId;
        }

        public String getFavoriteDate() {

                return favoriteDate;

        }

        public String getCreatDate() {

                return creatDate;

        }

        public void setName(String name) {

                this.name = name;
        }

        @Override
        public void setParentId(int groupId) {
                this.parentId = groupId;
        }

        public List<Program> getPrograms() {
                return programs;
        }

        /**
         * Hibernate tracks the orphan-removal collection by instance, so on a managed Complex,
         * replacing the list instead of changing its contents makes Hibernate fail at flush.
         */
        public void setPrograms(List<Program> programs) {
                this.programs = programs;

        }

        public void setFavoriteDate(String favoriteDate) {
                this.favoriteDate = favoriteDate;
        }

        public void setCreatDate(String creatDate) {
                this.creatDate = creatDate;
        }

        @Override
        public void setId(int id) {
                this.id = id;
        }

        public int getDeviceType() {
                return deviceType;

        }

        public void setDeviceType(int deviceType) {
                this.deviceType = deviceType;
        }

        public Group getGroup() {
                return group;
        }

        /**
         * Casts without a check: a DataItem that is not a Group throws ClassCastException, while
         * null passes and clears the group.
         */
        @Override
        public void setParent(DataItem group) {
                this.group = (Group) group;
        }

        public int getItemType() {
                return itemType;
        }

        public void setItemType(int itemType) {
                this.itemType = itemType;
        }

        public byte getPolarityPercentTime() {
                return polarityPercentTime;
        }

        public void setPolarityPercentTime(byte polarityPercentTime) {
                this.polarityPercentTime = polarityPercentTime;
        }

        public boolean isForOnePatients() {
                return forOnePatients;
        }

        public void setForOnePatients(boolean forOnePatients) {
                this.forOnePatients = forOnePatients;
        }

}
